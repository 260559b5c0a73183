package com.dordatix.Model;

/**
 * Reports that an operation has finished, with a success flag.
 */
public interface OperationDone {
	public void OperationDone(boolean status);
}
