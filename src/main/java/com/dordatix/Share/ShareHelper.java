package com.dordatix.Share;

/**
 * Sharing helper. AgendaItemActivity and AgendaItemFragment only declare a field of this type and
 * never call it; their sharing goes through CustomShareDialog, so the class has no members.
 */
public class ShareHelper {
}
