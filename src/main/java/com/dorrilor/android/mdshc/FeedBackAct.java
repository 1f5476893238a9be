/*
 * Feedback form that collects text, an optional mobile number and up to four pictures from the
 * album or camera. The picked pictures live as one combined path string in feedBack's contactPic.
 * handleImageResult appends each compressed picture to it, and refreshPictures splits it into the
 * pictures list and rebuilds the thumbnail row with an add tile at the end. submitFeedback checks
 * that the text is not empty, adds device and app details and each picture as its own file part,
 * uploads everything through NetWorkUtill.uploadPictures, and reads the JSON "code" and "msg" of
 * the reply. onCreate calls initDialog, which creates the bean and the network helper, before
 * onDataLoaded, which reads the bean through refreshPictures.
 */
package com.dorrilor.android.mdshc;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.avos.avoscloud.AVAnalytics;
import com.loopj.android.http.RequestParams;
import com.dorrilor.android.bean.FeedBackBean;
import com.dorrilor.android.constant.Constant;
import com.dorrilor.android.image.ImageUtill;
import com.dorrilor.android.listener.UpLoadPicListener;
import com.dorrilor.android.network.NetWorkUtill;
import com.dorrilor.android.utill.AppUtil;
import com.dorrilor.android.utill.FileUtill;
import com.dorrilor.android.utill.Methods;
import com.dorrilor.android.utill.SettingManager;
import com.dorrilor.android.utill.StringUtill;
import com.dorrilor.android.view.ActionSheet;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FeedBackAct extends PhotoBaseActivity {

    private Button submitButton;
    private FeedBackBean feedBack;
    private ImageView backButton;
    private EditText contentInput;
    private TextView titleView;
    private TextView addPictureButton;
    private LinearLayout pictureArea;
    private LinearLayout pictureContainer;
    private NetWorkUtill netWork;
    private EditText mobileInput;

    /**
     * 图片路径记录,记录当前上传的图片路径
     */
    private List<String> pictures;

    @Override
    public void onReceiveData(int requestCode, String status, String msg, Object obj) {
        super.onReceiveData(requestCode, status, msg, obj);
        // The dialog is closed for any request before the status is checked.
        dialog.dismiss();
        // Only request code 1029 is acted on here; answers to any other request just close the
        // dialog.
        if (requestCode == 1029) {
            if (status.equals("0")) {
                showToast("提交成功,感谢您的反馈");
                finish();
            } else {
                showToast(msg);
            }
        }
    }

    /**
     * The camera case reads back the file named by photoName. The album case takes its source path
     * from the picked item and uses photoName's path as the output for compression. If no path was
     * found, the result URI's path is used instead. The picture is added only when compressBitmap
     * returns a non-empty path.
     */
    public void handleImageResult(Intent data, int requestCode) {
        Uri uri = null;
        String photoPath = null;
        if (data != null) {
            uri = data.getData();
        }
        String output = null;
        switch (requestCode) {
            // For the camera case output stays null, and compressBitmap receives that null.
            case cameraRequestCode:
                photoPath = FileUtill.getImagePath(photoName);
                break;
            case albumRequestCode:
                output = FileUtill.getImagePath(photoName);
                Constant.logInfo("从相册中选取的图片------->", "-------->", photoName);
                photoPath = getAlbumPhotoPath(data);
                break;
        }
        if (TextUtils.isEmpty(photoPath) && uri != null) {
            photoPath = uri.getPath();
        }
        String newPath = ImageUtill.getInstance(this).compressBitmap(photoPath, output, 100, 100);

        if (!TextUtils.isEmpty(newPath)) {
            // Adds the new path to the existing path string, then redraws the row so the new
            // thumbnail and the picture count show at once.
            feedBack.setContactPic(StringUtill.append(feedBack.getContactPic(), newPath));
            refreshPictures();
        }
    }

    @Override
    public void onReceiveStatus(int requestCode) {
        super.onReceiveStatus(requestCode);
        dialog.dismiss();
        showToast("网络不好，请重试");
    }

    @Override
    public void initDialog() {
        super.initDialog();
        feedBack = new FeedBackBean();
        // The form starts with no pictures attached.
        feedBack.setContactPic(null);
        netWork = new NetWorkUtill();
    }

    @Override
    public void onDataLoaded() {
        super.onDataLoaded();
        backButton = (ImageView) findViewById(R.id.ib_left);
        submitButton = (Button) findViewById(R.id.ib_right);
        titleView = (TextView) findViewById(R.id.tv_title);
        addPictureButton = (TextView) findViewById(R.id.addPictureButton);
        contentInput = (EditText) findViewById(R.id.contentInput);
        pictureContainer = (LinearLayout) findViewById(R.id.pictureContainer);
        pictureArea = (LinearLayout) findViewById(R.id.pictureArea);
        mobileInput = (EditText) findViewById(R.id.mobileInput);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText("提交");
        backButton.setVisibility(View.VISIBLE);
        backButton.setImageResource(R.drawable.group_topbar_back);
        backButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        addPictureButton.setOnClickListener(this);
        titleView.setText("意见反馈");
        // 打开软键盘
        Methods.showKeyboard(contentInput);
        refreshPictures();
    }

    public void refreshPictures() {
        // Clearing first keeps repeated calls from stacking duplicate thumbnails and add tiles.
        pictureContainer.removeAllViews();
        pictures = FileUtill.toPathList(feedBack.getContactPic());
        if (pictures != null) {
            for (final String picture : pictures) {
                View v = LayoutInflater.from(this).inflate(R.layout.select_comment_photo_item, null, false);
                ImageView image = (ImageView) v.findViewById(R.id.image);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                Picasso.with(this).load(Uri.parse("file://" + picture)).into(image);
                pictureContainer.addView(v);
            }
        }

        // A trailing add tile opens the picture menu; it is hidden once four pictures exist, so
        // with 4 pictures only the four thumbnails show.
        View v = LayoutInflater.from(this).inflate(R.layout.select_comment_photo_item, null, false);
        ImageView image = (ImageView) v.findViewById(R.id.image);
        if (pictures.size() >= 4) {
            image.setVisibility(View.GONE);
        }
        // The picture area is made visible once a picture exists and is not hidden again here.
        if (pictures.size() > 0) {
            pictureArea.setVisibility(View.VISIBLE);
        }
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictureSheet();
            }
        });
        image.setImageResource(R.drawable.photograph);
        pictureContainer.addView(v);
    }

    public void showPictureSheet() {
        ActionSheet.Builder builder = new ActionSheet.Builder(this);
        String[] menuName = {"从相册选取", "拍照"};
        builder.addMenuItem(menuName[0], null, new ActionSheet.GPopupMenuListener() {
            @Override
            public void onMenuItemClick(ActionSheet.MenuItem item) {
                // A millisecond timestamp gives each pick its own name, which handleImageResult
                // later uses to find or write the file.
                photoName = String.valueOf(new Date().getTime());
                openAlbum(albumRequestCode);
            }
        });
        builder.addMenuItem(menuName[1], null, new ActionSheet.GPopupMenuListener() {
            @Override
            public void onMenuItemClick(ActionSheet.MenuItem item) {
                photoName = String.valueOf(new Date().getTime());
                takePhoto(photoName, cameraRequestCode);
            }
        });
        builder.show();
    }

    public void submitFeedback() {
        String input = contentInput.getText().toString().trim();
        if (TextUtils.isEmpty(input)) {
            showToast("请输入您的反馈意见");
        } else {
            RequestParams params = new RequestParams();
            params.put("platform", "android");
            params.put("content", input);
            params.put("mobile", mobileInput.getText().toString());
            params.put("avostoken", SettingManager.getInstance().getPushClientId(this));
            params.put("app_version", AppUtil.getVersionName(this));
            params.put("device_version", Build.VERSION.RELEASE);
            params.put("device_model", Build.MODEL);
            // Each file becomes its own part named by its index, so two pictures are sent as
            // feedback_pic0 and feedback_pic1. An exception ends the loop and keeps the parts
            // already added.
            pictures = FileUtill.toPathList(feedBack.getContactPic());
            if (pictures.size() > 0) {
                int i = 0;
                try {
                    for (; i < pictures.size(); i++) {
                        File file = new File(pictures.get(i));
                        params.put("feedback_pic" + i, file);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The upload callbacks own the dialog: it is shown on start and closed on success or
            // failure.
            NetWorkUtill.uploadPictures(params, new UpLoadPicListener() {
                @Override
                public void onPicUploadStart() {
                    dialog.show();
                }

                @Override
                public void onPicUploaded(String response) {
                    dialog.dismiss();
                    try {
                        JSONObject obj = new JSONObject(response);
                        String status = obj.getString("code");
                        String msg = obj.getString("msg");
                        Constant.logInfo(pageTitle, "意见反馈 --> ", msg);
                        // Code "0" closes the form; any other code shows the server's msg; a reply
                        // that cannot be parsed is dropped without a message.
                        if (status.equals("0")) {
                            showToast("提交成功,感谢您的反馈");
                            finish();
                        } else {
                            showToast(msg);
                        }
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onPicUploadFailed() {
                    dialog.dismiss();
                    showToast("提交失败,请重试");
                }
            }, new Constant().feedbackUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picker and camera results add no picture.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case cameraRequestCode:
            case albumRequestCode:
                handleImageResult(data, requestCode);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.ib_left:
                finish();
                break;
            case R.id.ib_right:
                submitFeedback();
                break;
            case R.id.addPictureButton:
                // The same four-picture limit the add tile enforces by hiding itself.
                if (pictures.size() >= 4) {
                    showToast("您最多只能上传4张图片");
                } else {
                    showPictureSheet();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Request codes passed to the album and camera launches and matched again in onActivityResult
     * and handleImageResult.
     */
    private final int cameraRequestCode = 1011;
    private final int albumRequestCode = 1012;
    /**
     * Set by the picture menu before each launch and read when its result comes back.
     */
    String photoName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s8_personalcenter_feedback);
        initDialog();
        onDataLoaded();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AVAnalytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AVAnalytics.onResume(this);
    }
}
