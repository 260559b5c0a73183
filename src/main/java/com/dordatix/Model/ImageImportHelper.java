/*
 * Lets an Activity get an image from the camera or the gallery and turns the result into a Bitmap.
 * The Import methods start the camera or picker with request codes 2000 to 2003. The host Activity
 * passes its onActivityResult arguments to OnActivityResult, which decodes the image and remembers
 * either its file path or its content URI. GetImageForSave later decodes again from that source at
 * display size. The constructor's context must be an Activity, because every launch casts it. Taps
 * in ChooseDialog come back through the ChooseDialogInterface methods.
 */
package com.dordatix.Model;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.dordatix.Activities.Common.ChooseDialog;
import com.dordatix.Activities.Wallet.WalletCategoryActivity;
import com.dordatix.R;
import com.dordatix.Utils.Constants;

import java.io.FileNotFoundException;

public class ImageImportHelper implements ChooseDialog.ChooseDialogInterface{

	
	private Context	context;
	//request code for taking a photo and importing it from gallery
	static final int REQUEST_TAKE_PHOTO = 2000;
	static final int REQUEST_TAKE_PHOTO_FROM_GALLERY = 2001;
    /**
     * Static, so it holds the most recent dialog from ShowImportSourceDialog across all instances.
     */
    static AlertDialog dialog;

    /**
     * A separate pair of codes, so profile-image results are decoded by presentImageFromUriProfile
     * instead of presentImageFromUri.
     */
    static final int USER_REQUEST_TAKE_PHOTO = 2002;
    static final int USER_REQUEST_TAKE_PHOTO_FROM_GALLERY = 2003;

    private int outputWidth;
    private int outputHeight;
	
	public String getPicturePath() {
		return picturePath;
	}

	/**
	 * After a successful decode, exactly one of these two is non-null: picturePath for MediaStore
	 * images, pictureUri for other providers.
	 */
	protected String picturePath = null;	
	protected Uri pictureUri = null;
	/**
	 * Filled by the camera launches and read back in OnActivityResult. The camera case never looks
	 * at the result intent.
	 */
	private Uri mCapturedImageURI;
	
	/**
	 * The output size defaults to the screen size in pixels.
	 */
	public ImageImportHelper(Context context){
		this.context = context;
        outputWidth = context.getResources().getDisplayMetrics().widthPixels;
        outputHeight = context.getResources().getDisplayMetrics().heightPixels;

    }

    public void setOutputWidth(int outputWidth) {
        this.outputWidth = outputWidth;
    }

    public void setOutputHeight(int outputHeight) {
        this.outputHeight = outputHeight;
    }

	/**
	 * Lets the host Activity tell whether a result belongs to the general image flow. The user
	 * codes are checked by IsUserImageImportHelperRequestCode instead.
	 */
	public boolean IsImageImportHelperRequestCode(int requestCode) {
		return requestCode == REQUEST_TAKE_PHOTO ||
				requestCode == REQUEST_TAKE_PHOTO_FROM_GALLERY;				
	}
	
	public void ImportFromGallery(){
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		((Activity)context).startActivityForResult(i, REQUEST_TAKE_PHOTO_FROM_GALLERY);	
		
	}
	
	public void ImportFromCamera(){
		String fileName = "temp.jpg";
    	ContentValues values = new ContentValues();
    	values.put(MediaStore.Images.Media.TITLE, fileName);
    	// Creates an empty MediaStore row for the camera to write into. Its URI is the only link
    	// to the photo once the camera returns.
    	mCapturedImageURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);       	
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);       	
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
    	
		((Activity)context).startActivityForResult(intent, REQUEST_TAKE_PHOTO);					
	}
	
	// for user image
	public boolean IsUserImageImportHelperRequestCode(int requestCode){
		return requestCode == USER_REQUEST_TAKE_PHOTO ||
				requestCode == USER_REQUEST_TAKE_PHOTO_FROM_GALLERY;	
	}
	
	public void UserImportFromGallery(){
		Intent i = new Intent(
				Intent.ACTION_PICK,
				android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

		((Activity)context).startActivityForResult(i, USER_REQUEST_TAKE_PHOTO_FROM_GALLERY);			
	}
	
	public void UserImportFromCamera(){
		String fileName = "temp.jpg";
    	ContentValues values = new ContentValues();
    	values.put(MediaStore.Images.Media.TITLE, fileName);
    	mCapturedImageURI = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);       	
    	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);       	
    	intent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturedImageURI);
    	
		((Activity)context).startActivityForResult(intent, USER_REQUEST_TAKE_PHOTO);				
	}
	
	
	/**
	 * Returns null for a cancelled result, a gallery result with no intent, or any request code
	 * other than 2000 to 2003. Constants.WALLET_PICTURE, for example, gives null.
	 */
	public Bitmap OnActivityResult(int requestCode, int resultCode, Intent data){

		if (requestCode == REQUEST_TAKE_PHOTO && resultCode == ((Activity)context).RESULT_OK) {
			return presentImageFromUri(mCapturedImageURI);
		}				
			

        if (requestCode == REQUEST_TAKE_PHOTO_FROM_GALLERY && resultCode == ((Activity)context).RESULT_OK && null != data) {
    		Uri selectedImage = data.getData();
        	return presentImageFromUri(selectedImage);
        }

        // for user
        
        if (requestCode == USER_REQUEST_TAKE_PHOTO && resultCode == ((Activity)context).RESULT_OK) 
        {
			return presentImageFromUriProfile(mCapturedImageURI);
		}
        if (requestCode == USER_REQUEST_TAKE_PHOTO_FROM_GALLERY && resultCode == ((Activity)context).RESULT_OK && null != data) 
        {
    		Uri selectedImage = data.getData();
        	return presentImageFromUriProfile(selectedImage);        	
        }
        
        return null;
    }
	
	/**
	 * A "media" URI is resolved to a file path and decoded with orientation correction. Any other
	 * URI is decoded straight from its stream. On FileNotFoundException it returns null, and the
	 * earlier path or URI stays as it was.
	 */
	private Bitmap presentImageFromUri(Uri uri) {
		Bitmap bmpImage = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);				
		cursor.moveToFirst();
		
		// The authority "media" marks MediaStore content, where the DATA column holds a readable
		// file path.
		if (uri.getAuthority().equals("media")) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			pictureUri = null;
			cursor.close();
			
			Bitmap imageTemp = ImageUtils.decodeSampledBitmapFromFile(picturePath);
			Bitmap img = ImageUtils.adjustImageOrientation(imageTemp, picturePath);

            // The copy is taken before imageTemp and img are recycled, so the returned bitmap
            // outlives them.
            bmpImage = img.copy(img.getConfig(), false);

			ImageUtils.SafeRecycleBitMap(imageTemp);
            ImageUtils.SafeRecycleBitMap(img);

			System.gc();
		} else {
			cursor.close();
			try {
				bmpImage = ImageUtils.decodeUri(context, uri);
				picturePath = null;
				pictureUri = uri;					
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return bmpImage;
	}
	
	/**
	 * Follows the same path-or-URI split as presentImageFromUri, including how it records
	 * picturePath and pictureUri.
	 */
	private Bitmap presentImageFromUriProfile(Uri uri) {
		Bitmap bmpImage = null;
		String[] filePathColumn = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);				
		cursor.moveToFirst();
		
		if (uri.getAuthority().equals("media")) {
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			picturePath = cursor.getString(columnIndex);
			pictureUri = null;
			cursor.close();
			
			Bitmap imageTemp = ImageUtils.decodeSampledBitmapFromFile(picturePath);
            Bitmap img = ImageUtils.adjustImageOrientation(imageTemp, picturePath);
            // picturePath is already set here, so GetImageForSave can still try this file even
            // though null is returned.
            if(img == null)
                return bmpImage;
            bmpImage = img.copy(img.getConfig(), false);
			ImageUtils.SafeRecycleBitMap(imageTemp);
            ImageUtils.SafeRecycleBitMap(img);
			System.gc();
		} else {
			cursor.close();
			try {
                bmpImage = ImageUtils.decodeUri(context, uri);
                picturePath = null;
				pictureUri = uri;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}			
		}
		return bmpImage;
	}
	
	/**
	 * Decodes again at the current display size from whichever source the last import recorded,
	 * preferring picturePath. It returns null when neither is set or the URI can't be opened.
	 */
	public Bitmap GetImageForSave(){
		int targetW = context.getResources().getDisplayMetrics().widthPixels;
        int targetH = context.getResources().getDisplayMetrics().heightPixels;
		Bitmap bm = null;
		if (picturePath != null) {
			Bitmap bmp = ImageUtils.decodeSampledBitmapFromFile(picturePath,targetW, targetH);			
			bm = ImageUtils.adjustImageOrientation(bmp, picturePath);
			// adjustImageOrientation may return its input. The source is recycled only when a
			// different bitmap came back, so the returned one stays usable.
			if (bmp != bm)
				ImageUtils.SafeRecycleBitMap(bmp);
            System.gc();
		} else if (pictureUri != null) {
			try {
				bm = ImageUtils.decodeUri(context, pictureUri, targetW, targetH);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return bm;			
	}
	
	/**
	 * Setting one doesn't clear the other. When both are set, GetImageForSave uses the path.
	 */
	public void setPicturePath(String _picturePath){
		picturePath = _picturePath;
	}
	
	public void setPictureUri(Uri _pictureUri){
		pictureUri = _pictureUri;
	}

    /**
     * Item 0 opens the camera and item 1 the gallery. Both use the general request codes 2000 and
     * 2001.
     */
    public void ShowImportSourceDialog(){


        CharSequence[] l = new CharSequence[2];
        l[0] = context.getString(R.string.take_picture_label);
        l[1] = context.getString(R.string.from_gallery_label);

        dialog = new AlertDialog.Builder(context).setCancelable(false).setCancelable(true).setItems(l, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                //handle the selection
                if (which == 0){
                    ImportFromCamera();

                }
                else if (which == 1){
                        ImportFromGallery();
                }
            }
        }).create();
        dialog.show();


    }



    /**
     * Only one ChooseDialog is shown at a time. Any fragment tagged "ChooseDialog" is removed in
     * the same transaction that shows the new one.
     */
    public void ShowImportSourceDialogWallPaper(){

        android.app.FragmentTransaction ft =   ((Activity)context).getFragmentManager().beginTransaction();
        Fragment prev = ((Activity)context).getFragmentManager().findFragmentByTag("ChooseDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // Create
        ChooseDialog newFragment = new ChooseDialog();
        newFragment.setChooseType(Constants.TAKE_TYPE.PHOTO);
        newFragment.setIsWallet(true);
        // With this object as handler, the dialog's camera, gallery and wallet taps come back to
        // the methods below.
        newFragment.setChooseDialogInterfaceHandler(this);


        // Show
        newFragment.show(ft, "ChooseDialog");



    }

    @Override
    public void TakeCameraTapped() {
        ImportFromCamera();
    }

    @Override
    public void FromGalleryTapped() {
        ImportFromGallery();
    }

    @Override
    public void WalletTapped() {
        // The result comes back under Constants.WALLET_PICTURE, which OnActivityResult doesn't
        // handle. The caller's onActivityResult must deal with it.
        Intent i = new Intent(context, WalletCategoryActivity.class);
        Constants.selectedEventType = 3;
        ((Activity)context).startActivityForResult(i, Constants.WALLET_PICTURE);
    }

    @Override
    public void CancelTapped() {

    }
}
