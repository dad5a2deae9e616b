/*
 * Shows the user's profile fields and head image and lets each row be edited. onResume fills every
 * field from shared preferences and UtilStr, while onClick records the tapped row in viewID and
 * opens the gallery, an edit dialog, the status dialog or the nation screen. The activity
 * implements STaskNetListener and passes itself to the dialogs DialogFactory builds; its callbacks
 * read viewID to choose which single field to refresh. A picked image goes from onActivityResult
 * through getPicPath to dealHeadImageTask, which downsamples it off the UI thread, shows it, saves
 * it as a JPEG at the fixed path from createTmpFile and uploads that file.
 */
package com.albetix.fmsz.activity.personal;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.customview.CircleImageView;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUploadPic;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.DialogFactory;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AtMeInfo extends Activity implements STaskNetListener {
    /**
     * Request code that ties the gallery pick started in onClick to its result in
     * onActivityResult.
     */
    private static final int OPEN_GALLERY_CODE = 11;
    private TextView tvNickName, tvIntroduce, tvHobby, tvMotto,tvCountry,tvStatus;
    private Dialog personInfoDialog;
    /**
     * Id of the last clicked row; set in onClick and read by onTaskCompleted and onTaskFailed, so
     * a callback is matched to whatever row was tapped most recently.
     */
    private int viewID = 0;
    private Activity activity;
    /**
     * Absolute path of the JPEG written by dealHeadImageTask; it is the file handed to the upload.
     */
    private String localPath;
    CircleImageView ivHead;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_at_me_info);
        activity = this;
        initActionbar(getResources().getString(R.string.person_info));
        initView();
        // Screen width in pixels and density are written to static AppConfig fields, where other
        // code can read them once this screen has been created.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        AppConfig.screenWidth = dm.widthPixels;
        AppConfig.screenDensity = dm.density;
    }

    private void initView() {
        tvCountry = (TextView)findViewById(R.id.tv_country);
        tvStatus = (TextView)findViewById(R.id.tv_status);
        tvNickName = (TextView) findViewById(R.id.tv_nickname);
        tvHobby = (TextView) findViewById(R.id.tv_hobby);
        tvMotto = (TextView) findViewById(R.id.tv_motto);
        tvIntroduce = (TextView) findViewById(R.id.tv_introduce);
        ivHead = (CircleImageView) findViewById(R.id.iv_head);
    }

    private void initActionbar(String title) {
        TextView tv = (TextView) findViewById(R.id.tv_actionbar_left);
        ImageButton btn = (ImageButton) findViewById(R.id.ib_back);
        tv.setText(title);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Public and taking one View, the shape a layout's onClick attribute binds to; nothing in this
     * class registers it as a listener for the rows.
     */
    public void onClick(View view) {
        // Saved before the switch so the dialog callbacks, which arrive later, know which row
        // started them.
        viewID = view.getId();
        switch (viewID) {
            case R.id.rl_head:
                // ACTION_PICK over the external images collection lets the user choose one
                // picture; its content URI comes back to onActivityResult.
                Intent intentImage = new Intent(Intent.ACTION_PICK);
                intentImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intentImage, OPEN_GALLERY_CODE);
                break;
            case R.id.rl_nickname:
                // Each text row uses the same dialog builder, passing the row title and the text
                // currently shown as the starting content.
                showPersonInfoDialog(getString(R.string.nickname),
                        tvNickName.getText().toString());
                break;
            case R.id.rl_migrate_status:
                AlertDialog alertDialog = DialogFactory.imStatusDialog(this,this);
                alertDialog.getWindow().setWindowAnimations(R.style.dialogStyle);
                alertDialog.show();

                break;
            case R.id.rl_migrate_country:
                // Country is not refreshed by a callback; onResume reloads it when this screen
                // comes back to the front.
                UtilUI.startActivity(AtMeInfo.this, AtImNation.class);
                break;
            case R.id.rl_migrate_signature:
                showPersonInfoDialog(getString(R.string.sign),
                        tvMotto.getText().toString());
                break;
            case R.id.rl_migrate_introduce:
                showPersonInfoDialog(getString(R.string.introduce),
                        tvIntroduce.getText().toString());
                break;
            case R.id.rl_migrate_hobby:
                showPersonInfoDialog(getString(R.string.hobby),
                        tvHobby.getText().toString());
                break;
            default:
                break;
        }
    }

    /**
     * Keeps the dialog in personInfoDialog and applies the shared dialog animation before showing
     * it.
     */
    private void showPersonInfoDialog(String title, String content) {
        personInfoDialog = DialogFactory.personInfoDialog(this, title,
                content, AtMeInfo.this);
        personInfoDialog.getWindow().setWindowAnimations(R.style.dialogStyle);
        personInfoDialog.show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on first start and on every return, so values changed in dialogs or on other
        // screens are shown again; the head image is reloaded here too.
        tvNickName.setText(AgSP.getStringFromSP(this, " key_user_name", ""));
        tvMotto.setText(AgSP.getStringFromSP(this, " key_user_motto", ""));
        tvIntroduce.setText(AgSP.getStringFromSP(this, " key_user_introduction", ""));
        tvHobby.setText(AgSP.getStringFromSP(this, " key_user_hobby", ""));
        tvStatus.setText(UtilStr.getImStatusCHN(this));
        tvCountry.setText(UtilStr.getPrimaryNation(this));
        UtilUI.initHeadImg(this,ivHead);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition has to follow finish to set the slide animation used for
        // closing.
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
    }

    @Override
    public void onTaskCompleted(String res) {
        // The success toast shows for every completed task; only the field tied to viewID is
        // reloaded, from preferences or, for the status row, from UtilStr.
        Toast.makeText(this, R.string.person_info_succeed, Toast.LENGTH_SHORT)
                .show();
        switch (viewID) {
            case R.id.rl_nickname:
                tvNickName.setText(AgSP.getStringFromSP(this, " key_user_name", ""));
                break;
            case R.id.rl_migrate_status:
                tvStatus.setText(UtilStr.getImStatusCHN(this));
                break;
            case R.id.rl_migrate_signature:
                tvMotto.setText(AgSP.getStringFromSP(this, " key_user_motto", ""));
                break;
            case R.id.rl_migrate_introduce:
                tvIntroduce.setText(AgSP.getStringFromSP(this, " key_user_introduction", ""));
                break;
            case R.id.rl_migrate_hobby:
                tvHobby.setText(AgSP.getStringFromSP(this, " key_user_hobby", ""));
                break;
            default:
                break;
        }
    }

    @Override
    public void onTaskFailed(String res) {
        // Failure shows a toast and logs the message; no field is changed, so the screen keeps its
        // old values.
        Toast.makeText(this, R.string.person_info_failed, Toast.LENGTH_SHORT)
                .show();
        LogUtil.d("debug", "onTaskFailed: " + res);
        switch (viewID) {
            case R.id.rl_nickname:
                break;
            case R.id.rl_migrate_signature:
                break;
            case R.id.rl_migrate_introduce:
                break;
            case R.id.rl_migrate_hobby:
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for the gallery request is handled; cancelled picks and other
        // request codes are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == OPEN_GALLERY_CODE) {
            // getPicPath gives "" when it finds no path; that value passes the null check,
            // decoding "" yields no bitmap, and onPostExecute then neither shows nor uploads
            // anything.
            String imagePath = getPicPath(data.getData());
            if (imagePath != null){
                new dealHeadImageTask().execute(imagePath,"");
            }
            LogUtil.d("debug", "imagePath:" + imagePath);
        }
    }

    /**
     * Resolves a content URI to a file path through the DATA column. Only the first row is read.
     * The result is "" if the query returns null, no row or no DATA column.
     */
    private String getPicPath(Uri uri) {
        String picPath = "";
        String[] filePathColumn = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(uri,
                filePathColumn, null, null, null);
        if (cursor != null) {
            // moveToFirst runs before the column lookup, and both results are checked, so an empty
            // cursor or a missing column leaves picPath as "".
            boolean hasRow = cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            // picPath保存图片的完整路径
            if (hasRow && columnIndex >= 0) {
                picPath = cursor.getString(columnIndex);
            }
            cursor.close();
        }
        return picPath;
    }


    /**
     * Takes the image path as its first parameter; decoding runs in doInBackground off the UI
     * thread, while the view update, the file write and the upload start run in onPostExecute on
     * it.
     */
    class dealHeadImageTask extends AsyncTask<String,Void,Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // This first pass only fills outWidth and outHeight, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(params[0], options);
            // Each side is divided by 128 with integer division and raised to at least 1, and the
            // larger ratio becomes inSampleSize. For a 3000 by 4000 image the ratios are 23 and
            // 31, inSampleSize is 31, and the decoder, which rounds down to a power of two,
            // samples by 16 to about 188 by 250. If the bounds pass fails, both sizes are -1 and
            // both ratios become 1.
            int ratioH = options.outHeight /128;
            if (ratioH <= 0) {
                ratioH = 1;
            }
            int ratioW = options.outWidth/128;
            if (ratioW <= 0) {
                ratioW = 1;
            }
            options.inSampleSize = ratioH > ratioW ? ratioH : ratioW;
            options.inJustDecodeBounds = false;

            LogUtil.d("debug","imagePath:" + params[0]);
            // 按采样率缩小后解码
            Bitmap tempBitOriginate = BitmapFactory.decodeFile(params[0], options);
            return tempBitOriginate;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Null bitmap: nothing is shown, written or uploaded.
            if (bitmap != null) {
                ivHead.setImageBitmap(bitmap);

                // The same file name is used on every pick, so each save replaces the previous
                // head image file.
                File cameraFile = AtMeInfo.createTmpFile(activity);
                localPath = cameraFile.getAbsolutePath();
                //创建一个本地文件
                if (cameraFile.exists()) {
                    cameraFile.delete();
                }
                try {
                    // The JPEG at quality 100 is built in memory first and then written in one
                    // call; the file stream is closed in finally even if the write throws.
                    FileOutputStream fos = new FileOutputStream(cameraFile);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();

                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                    try {
                        fos.write(bos.toByteArray());
                    } finally {
                        fos.close();
                    }

                    bos.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.person_info_failed, Toast.LENGTH_SHORT).show();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, R.string.person_info_failed, Toast.LENGTH_SHORT).show();
                    return;
                }

                //上传到服务器
                new STaskNetUploadPic(activity, new STaskNetListener() {
                    @Override
                    public void onTaskCompleted(String res) {
                        Log.d("onTaskCompleted", "res:" + res);
                    }

                    @Override
                    public void onTaskFailed(String res) {
                        Log.d("onTaskFailed", "res:" + res);
                    }
                }).execute(AppConfig.URL_HEAD_IMG_UPLOAD, localPath);
            }
        }
    }

    /**
     * Returns a File for a fixed name without creating it: in the public Pictures directory when
     * external storage is mounted, otherwise in the app cache directory; the caller deletes and
     * writes the file itself.
     */
    public static File createTmpFile(Context context) {
        File imageFile;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File pictureDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            String fileName = "hnb_user_head_image";
            imageFile = new File(pictureDir, fileName + ".jpg");
        } else {
            File cacheDir = context.getCacheDir();
            String fileName = "hnb_user_head_image";
            imageFile = new File(cacheDir, fileName + ".jpg");
        }
        return imageFile;
    }

}
