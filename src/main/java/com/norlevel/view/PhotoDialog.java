package com.norlevel.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.InputStream;

/**
 * Lets the user take a photo or pick one from the gallery. The activity passes its results to
 * onActivityResult, which hands the picture to the listener.
 */
public class PhotoDialog {

	public interface OnPhotoDialogListener {
		public void onPhotoDialog2Bitmap(Bitmap bt);
	}

	private static final int ID_CAMERA = 0x301;
	private static final int ID_GALLERY = 0x302;

	private Activity act;
	private OnPhotoDialogListener l;

	public PhotoDialog(Activity act, OnPhotoDialogListener l) {
		this.act = act;
		this.l = l;
	}

	public void showSelectDialog() {
		PopupDialog popupDialog = new PopupDialog(act, null, new String[] { "拍照", "从相册中选择" });
		popupDialog.setOnDialogItemListener(new PopupDialog.OnDialogItemListener() {
			@Override
			public void onDialogItem(int index, Object o) {
				if (index == 0)
					act.startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), ID_CAMERA);
				else
					act.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), ID_GALLERY);
			}
		});
		popupDialog.show();
	}

	/**
	 * True when the result answers this dialog's request. The camera returns its picture in the
	 * "data" extra; a gallery pick is read through its Uri. A cancelled or unreadable result gives
	 * the listener nothing.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != ID_CAMERA && requestCode != ID_GALLERY)
			return false;
		if (resultCode != Activity.RESULT_OK || data == null)
			return true;
		Bitmap bt = null;
		if (requestCode == ID_CAMERA) {
			bt = (Bitmap) data.getParcelableExtra("data");
		} else {
			try {
				InputStream in = act.getContentResolver().openInputStream(data.getData());
				bt = BitmapFactory.decodeStream(in);
				in.close();
			} catch (Exception e) {
			}
		}
		if (bt != null)
			l.onPhotoDialog2Bitmap(bt);
		return true;
	}
}
