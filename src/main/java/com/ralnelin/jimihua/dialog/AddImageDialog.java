/*
 * Lets the user pick an image from the gallery or take one with the camera, then uploads it.
 * onClick starts the picker or camera through the host Activity with request code PHOTO or CAMERA.
 * A Dialog never gets activity results itself, so the host must forward its onActivityResult here.
 * The image ends up in the app's external files directory, goes through BitmapUtil.getSmallBitmap,
 * and is handed to an UploadImageUtil task while a loading dialog shows. handleMessage takes the
 * UPLOAD_IMAGE result, closes the loading dialog, and passes a successful Image message on to the
 * Activity's handler.
 */
package com.ralnelin.jimihua.dialog;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.ralnelin.jimihua.R;
import com.ralnelin.jimihua.been.Image;
import com.ralnelin.jimihua.fastview.FinalActivity;
import com.ralnelin.jimihua.fastview.ViewInject;
import com.ralnelin.jimihua.logic.UploadImageUtil;
import com.ralnelin.jimihua.util.BitmapUtil;
import com.ralnelin.jimihua.util.FileUtils;
import com.ralnelin.jimihua.util.LogUtils;
import com.ralnelin.jimihua.widget.ReaderDialog;

import java.io.File;

/**
 * 上传图片dialog
 */
public class AddImageDialog extends BaseDialog implements View.OnClickListener {

    /**
     * These request codes go to the host Activity's startActivityForResult and are matched again
     * in onActivityResult, so they must not clash with other codes that the same Activity forwards
     * here.
     */
    private static final int CAMERA = 3002;
    private static final int PHOTO = 3001;
    private static final int CROP = 3003;
    @ViewInject(id = R.id.tv_title)
    private TextView titleTv;
    @ViewInject(id = R.id.tv_camera, click = "onClick")
    private TextView cameraTv;
    @ViewInject(id = R.id.tv_photo, click = "onClick")
    private TextView photoTv;

    private Activity context;
    /**
     * The image being worked on. The CAMERA branch of onActivityResult reads this field, so it
     * relies on the camera click having set it before the capture started.
     */
    private File file;
    private Uri uri;
    private ReaderDialog readerDialog;
    private UploadImageUtil uploadImageUtil;
    /**
     * Receives the successful upload message, so the host learns of the uploaded Image only
     * through this handler.
     */
    private Handler activityHandler;

    public AddImageDialog(Activity context, Handler handler) {
        super(context, R.style.readerDialog);
        this.context = context;
        activityHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View mainView = View.inflate(getContext(), R.layout.dialog_modification_avatar, null);
        // Injection has to run before init, because init writes to titleTv, which is null until it
        // is injected.
        FinalActivity.initInjectedView(this, mainView);
        init();
        setContentView(mainView);
    }

    private void init() {
        titleTv.setText(R.string.upload_image);
        // Built once per dialog, so that uploadImage can show it and handleMessage can dismiss it.
        readerDialog = new ReaderDialog(getContext(), R.style.readerDialog, ReaderDialog.DIALOG_LOADING_PROGRASSBAR, "");
    }

    /**
     * 处理调用相机拍照或者从外部获取图片的返回值。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.info("requestCode-->" + requestCode + " resultCode-->" + resultCode + " data-->" + data);
        String picturePath;
        // resultCode is checked, but data is read without a null check. The first cursor row gives
        // the picked file's path; an image the media store doesn't find is dropped.
        if (requestCode == PHOTO && Activity.RESULT_OK == resultCode) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = { MediaStore.Images.Media.DATA };
            Cursor cursor = context.getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor == null) return;
            if (!cursor.moveToFirst()) {
                cursor.close();
                return;
            }
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            picturePath = cursor.getString(columnIndex);
            cursor.close();
            // The copy gets the fixed base name "image." followed by the picked file's postfix.
            // Each gallery pick therefore targets the same path for a given postfix.
            file = new File(context.getExternalFilesDir(null), "image." + BitmapUtil.getPostfix(picturePath));
            FileUtils.copyFile(picturePath, file.getPath());
            BitmapUtil.getSmallBitmap(file.getPath());
            LogUtils.info("file mimeType-->" + BitmapUtil.getSimpleMimeType(picturePath) + " file.size-->"
                    + FileUtils.getFileSize(file.getPath()) + " PHOTO picturePath-->" + picturePath + "newFile.size-->"
                    + FileUtils.getFileSize(file.getPath()) + " file.path-->" + file.getPath());
            uploadImage(file);

        } else if (requestCode == CAMERA && Activity.RESULT_OK == resultCode) {
            // The camera already wrote the photo to file through EXTRA_OUTPUT, so this branch
            // skips the copy that the gallery branch makes.
            BitmapUtil.getSmallBitmap(file.getPath());
            picturePath = file.getPath();
            LogUtils.info("CAMERA picturePath-->" + picturePath);
            uploadImage(file);
        }
    }

    private void uploadImage(File file) {
        // A fresh task is built for every upload, with this dialog's handler from getHandler().
        // The loading dialog then gets the same task through setAsyncTask.
        uploadImageUtil = new UploadImageUtil(getHandler(), file);
        uploadImageUtil.execute();
        readerDialog.show();
        readerDialog.setAsyncTask(uploadImageUtil);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.tv_camera:
                // The full-size capture goes to a fixed image.jpg, whose file URI is passed as
                // EXTRA_OUTPUT. The result intent is then not needed to find the photo.
                file = new File(context.getExternalFilesDir(null), "image.jpg");
                uri = Uri.fromFile(file);
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                context.startActivityForResult(intent, CAMERA);
                break;
            case R.id.tv_photo:
                intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                context.startActivityForResult(intent, PHOTO);
                break;
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // The loading dialog is closed for any incoming message, before its type or payload is
        // checked.
        if (readerDialog != null)
            readerDialog.dismiss();
        switch (msg.what) {
        case UploadImageUtil.UPLOAD_IMAGE:
            // Only an Image payload counts as success. The same Message is then passed to
            // activityHandler.handleMessage directly, on this thread, rather than being queued.
            // Any other payload, null included, shows the failure toast and keeps this dialog
            // open.
            if (msg.obj != null && msg.obj instanceof Image) {
                this.dismiss();
                activityHandler.handleMessage(msg);
            } else {
                showToast(R.string.upload_image_fail);
            }
            break;
        }
    }
}
