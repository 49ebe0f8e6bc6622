/*
 * Lets the signed-in company fill in a personal certification: it loads any earlier submission,
 * captures the front and back of an ID card with the OCR camera, picks a third photo, fills in the
 * name and card number from OCR of the front side, and posts the form. onCreate calls init, which
 * reads the stored Company, sizes the three image views, requests the existing record and wires
 * the click listeners. onClick launches capture or picking, onActivityResult records the image
 * paths and starts recognition, and the submit button runs submitCertification. Both requests use
 * the company loaded in init and register in one CompositeDisposable that onDestroy clears.
 */
package com.vellatra.enterprise.ui.certification;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.IDCardParams;
import com.baidu.ocr.sdk.model.IDCardResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.gson.Gson;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.HttpRetrofit;
import com.vellatra.enterprise.base.HttpService;
import com.vellatra.enterprise.data.Auth;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.WebActivity;
import com.vellatra.enterprise.utils.BitmapUtil;
import com.vellatra.enterprise.utils.DensityUtil;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.photopicker.PhotoPicker;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import static com.google.common.base.Preconditions.checkNotNull;

public class CertificationPersonalActivity extends BaseActivity implements View.OnClickListener{
    private ImageView ivPersonal1;
    private ImageView ivPersonal2;
    private ImageView ivPersonal3;
    private EditText etPersonalName;
    private EditText etPersonalCard;
    private TextView tvPersonalAgreement;
    private Button btnPersonal;

    /**
     * Holds both request subscriptions so onDestroy can clear them. It is created in init, so
     * onDestroy expects init to have run.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * Loaded in init from the local data source. Its mobile number is sent and signed in both
     * requests, so it must be loaded before either request is built.
     */
    private Company company;

    /**
     * Request codes that onActivityResult uses to tell the three image results apart; the values
     * only need to differ from one another.
     */
    private static final int IMAGE_REQUEST_1 = 2123;
    private static final int IMAGE_REQUEST_2 = 2125;
    private static final int IMAGE_REQUEST_3 = 2127;
    /**
     * Each path holds either a local file (camera capture or picker) or a URL taken from the
     * server record in getCertificationInfo. submitCertification uploads only values that do not
     * start with "http", so images already on the server are not sent again.
     */
    private String imagePath1;
    private String imagePath2;
    private String imagePath3;
    /**
     * Set by OCR, but submitCertification reads both values again from the edit texts, so any
     * edits the user makes after recognition are what get sent.
     */
    private String name;
    private String card;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From Lollipop on, content is laid out under a white status bar. From M on, the flags are
        // replaced to request dark status bar icons so they stay visible on white; that
        // replacement drops LAYOUT_STABLE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_certification);
        setSupportActionBar(toolbar);
        // The toolbar's navigation button closes the screen without submitting.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        init();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_certification_personal;
    }

    /**
     * Builds the screen's state in order: the disposable container first, then the company,
     * because getCertificationInfo subscribes into the container and reads the company's mobile
     * number.
     */
    private void init(){
        mCompositeDisposable = new CompositeDisposable();

        ivPersonal1 = findViewById(R.id.ivPersonal_1);
        ivPersonal2 = findViewById(R.id.ivPersonal_2);
        ivPersonal3 = findViewById(R.id.ivPersonal_3);

        CompanyLocalDataSource companyLocalDataSource = CompanyLocalDataSource
                .getInstance(this, SchedulerProvider.getInstance());
        company = companyLocalDataSource.getUser(this);

        // Each image spans the screen width minus 24dp and uses a fixed width-to-height ratio of
        // 1.585. For example, at 1080px wide with 24dp converting to 72px, the width is 1008 and
        // the height is 1008 / 1.585 ≈ 635.96, truncated to 635.
        int marginWith = DensityUtil.dip2px(this, 24);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int imageWidth = screenWidth - marginWith;
        double imageHeight = imageWidth / 1.585;

        // Each view gets its own LayoutParams object. The params are FrameLayout params, so each
        // image view's parent is expected to be a FrameLayout.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(imageWidth, (int) imageHeight);
        ivPersonal1.setLayoutParams(layoutParams);
        FrameLayout.LayoutParams layoutParams2 = new FrameLayout.LayoutParams(imageWidth, (int) imageHeight);
        ivPersonal2.setLayoutParams(layoutParams2);
        FrameLayout.LayoutParams layoutParams3 = new FrameLayout.LayoutParams(imageWidth, (int) imageHeight);
        ivPersonal3.setLayoutParams(layoutParams3);

        etPersonalName = findViewById(R.id.etPersonal_name);
        etPersonalCard = findViewById(R.id.etPersonal_card);
        tvPersonalAgreement = findViewById(R.id.tvPersonal_agreement);
        btnPersonal = findViewById(R.id.btnPersonal);

        // The info request starts before the listeners are attached. Its response can arrive after
        // the user has begun editing, and it then overwrites the name, card number and image
        // paths.
        getCertificationInfo();

        initListener();
    }

    private void initListener(){
        ivPersonal1.setOnClickListener(this);
        ivPersonal2.setOnClickListener(this);
        ivPersonal3.setOnClickListener(this);
        tvPersonalAgreement.setOnClickListener(this);
        btnPersonal.setOnClickListener(this);
    }

    /**
     * Routes taps by view id. The two ID card images open the OCR camera, the third image opens
     * the photo picker, the agreement text opens a web page, and the button submits.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()){
            case R.id.ivPersonal_1:
                // The camera writes to the fixed pic.jpg from getSaveFile, and onActivityResult
                // rebuilds the same path rather than reading it from the result. These two places
                // must keep naming the same file.
                intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL, true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_FRONT);
                startActivityForResult(intent, IMAGE_REQUEST_1);
                break;
            case R.id.ivPersonal_2:
                // The back side goes to the separate pic2.jpg, so capturing one side never
                // overwrites the other.
                intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, getSaveFile2(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_NATIVE_ENABLE, true);
                intent.putExtra(CameraActivity.KEY_NATIVE_MANUAL, true);
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_ID_CARD_BACK);
                startActivityForResult(intent, IMAGE_REQUEST_2);
                break;
            case R.id.ivPersonal_3:
                // Limited to a single photo, with in-picker camera and preview enabled and GIFs
                // hidden. onActivityResult takes the first entry of the returned list.
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(this, IMAGE_REQUEST_3);
                break;
            case R.id.tvPersonal_agreement:
                // Shows the certification agreement bundled as an asset, loaded through
                // WebActivity's "url" extra.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url","file:///android_asset/certification.html");
                startActivity(intent);
                break;
            case R.id.btnPersonal:
                // The form is submitted without checking here that any field or image is set.
                LogUtils.d(imagePath1,imagePath2,imagePath3);
                submitCertification();
                break;
                default:break;
        }

    }

    /**
     * Null result data is ignored for every request code. For the two camera requests, only
     * RESULT_OK is handled, so a cancelled capture leaves the previous path and image untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case IMAGE_REQUEST_1:
                    if (resultCode == RESULT_OK) {
                        // The content type returned by the camera decides which side is sent to
                        // OCR. Since each launch sets front or back, the front tile normally
                        // triggers front recognition.
                        String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                        String filePath = getSaveFile(getApplicationContext()).getAbsolutePath();
                        imagePath1 = filePath;
                        // The file path is the same on every capture, so a new signature based on
                        // the current time gives Glide a fresh cache key. Without it, the
                        // previously cached photo could be shown.
                        Glide.with(this).load(imagePath1).apply(RequestOptions.noTransformation()
                                .signature(new ObjectKey(System.currentTimeMillis()))).into(ivPersonal1);
                        if (!TextUtils.isEmpty(contentType)) {
                            if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                                recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
                            } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                                recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath);
                            }
                        }
                    }
                    break;
                case IMAGE_REQUEST_2:
                    if (resultCode == RESULT_OK) {
                        String contentType = data.getStringExtra(CameraActivity.KEY_CONTENT_TYPE);
                        String filePath = getSaveFile2(getApplicationContext()).getAbsolutePath();
                        imagePath2 = filePath;
                        Glide.with(this).load(imagePath2).apply(RequestOptions.noTransformation()
                                .signature(new ObjectKey(System.currentTimeMillis()))).into(ivPersonal2);
                        if (!TextUtils.isEmpty(contentType)) {
                            if (CameraActivity.CONTENT_TYPE_ID_CARD_FRONT.equals(contentType)) {
                                recIDCard(IDCardParams.ID_CARD_SIDE_FRONT, filePath);
                            } else if (CameraActivity.CONTENT_TYPE_ID_CARD_BACK.equals(contentType)) {
                                recIDCard(IDCardParams.ID_CARD_SIDE_BACK, filePath);
                            }
                        }
                    }
                    break;
                case IMAGE_REQUEST_3:
                        // Unlike the camera cases, the result code is not checked here; the first
                        // selected path becomes imagePath3.
                        ArrayList<String> photos3 =
                                data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                        imagePath3 = photos3.get(0);
                    Glide.with(this).load(photos3.get(0)).apply(RequestOptions.centerCropTransform()).into(ivPersonal3);
                    break;
            }
        }
    }

    // 识别身份证，正面结果填入姓名和证件号
    private void recIDCard(final String idCardSide, String filePath) {
        IDCardParams param = new IDCardParams();
        param.setImageFile(new File(filePath));
        param.setIdCardSide(idCardSide);
        // 设置方向检测
        param.setDetectDirection(true);
        // 设置图像压缩质量
        param.setImageQuality(20);

        // On success, only a front-side result is parsed. Its JSON holds a words_result object
        // keyed by the Chinese field labels, and each field's text is under "words".
        OCR.getInstance().recognizeIDCard(param, new OnResultListener<IDCardResult>() {
            @Override
            public void onResult(IDCardResult data) {
                // The side is compared with the literal "front", so back-side results are received
                // but discarded.
                if(data != null && idCardSide.equals("front")){
                    try {
                        // Both field objects are fetched before anything is assigned. If either
                        // key is missing, the JSONException leaves the name and card fields
                        // unchanged.
                        JSONObject jsonObject = new JSONObject(data.getJsonRes());
                        JSONObject words_result = jsonObject.getJSONObject("words_result");
                        JSONObject card = words_result.getJSONObject("公民身份号码");
                        JSONObject name = words_result.getJSONObject("姓名");
                        CertificationPersonalActivity.this.card = card.getString("words");
                        CertificationPersonalActivity.this.name = name.getString("words");
                        etPersonalName.setText(CertificationPersonalActivity.this.name);
                        etPersonalCard.setText(CertificationPersonalActivity.this.card);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onError(OCRError error) {
                // Recognition failures are only logged, and the user can still type the values by
                // hand.
                LogUtils.d(error.getMessage());
            }
        });
    }

    /**
     * Fixed names in the app's internal files directory, so each new capture overwrites the
     * previous one. The camera launch and the result handler both call these methods to agree on
     * the path.
     */
    private File getSaveFile(Context context) {
        return new File(context.getFilesDir(), "pic.jpg");
    }
    private File getSaveFile2(Context context) {
        return new File(context.getFilesDir(), "pic2.jpg");
    }


    @Override
    protected void onDestroy() {
        // Clearing disposes any pending requests, so their callbacks do not touch the views of a
        // finished activity.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * Sends the form with the action CompanyAuth. Local images are encoded through BitmapUtil, and
     * on ret "1" the screen closes.
     */
    private void submitCertification(){
        name = etPersonalName.getText().toString();
        card = etPersonalCard.getText().toString();

        showLoading();

        // The digest covers the card number, mobile, name and the fixed suffix, concatenated in
        // that order. Changing the order or the source of any value changes the signature sent.
        String sign = MD5.stringToMD5(card + company.getMobile() + name+ "YOUR_SIGN_SALT");
        HttpService service = HttpRetrofit.getStringRetrofit()
                .create(HttpService.class);

        Map<String, String> param = new HashMap<>();
        param.put("mobile" ,company.getMobile());
        param.put("type" ,"2");
        param.put("name" ,name);
        param.put("cardno" ,card);
        param.put("sign" ,sign);

        if(imagePath1 != null && !imagePath1.equals("") && !imagePath1.substring(0,4).equals("http") && !imagePath1.substring(0,5).equals("https")){
            param.put("pic1" ,BitmapUtil.bitmapToString(imagePath1));
        }

        if(imagePath2 != null && !imagePath2.equals("") && !imagePath2.substring(0,4).equals("http") && !imagePath2.substring(0,5).equals("https")){
            param.put("pic2" ,BitmapUtil.bitmapToString(imagePath2));
        }

        if(imagePath3 != null && !imagePath3.equals("") && !imagePath3.substring(0,4).equals("http") && !imagePath3.substring(0,5).equals("https")){
            param.put("pic3" ,BitmapUtil.bitmapToString(imagePath3));
        }

        // Both requests go to the same "GetCompanyInfo" path and differ only in this action value
        // and the parameters.
        param.put("action" ,"CompanyAuth");


        // The request runs on a new thread and its callbacks on the main thread. On success, the
        // loading indicator is dismissed by the completion callback; on failure, the error handler
        // dismisses it.
        mCompositeDisposable.add(
                service
                        .getFile("GetCompanyInfo",param)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(body -> {
                            checkNotNull(body);
                            LogUtils.d(body);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(body);
                                Toast.makeText(this,
                                        jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                // Only ret "1" closes the screen. Any other value shows the server
                                // message and leaves the form open for another attempt.
                                if(jsonObject.getString("ret").equals("1")){
                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            dismissLoading();
                            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }, this::dismissLoading)
        );
    }

    /**
     * Loads the company's existing certification record with the action GetCompanyAuth. On
     * success, it fills the fields and images so the user can review or resubmit them.
     */
    private void getCertificationInfo(){

        // This signature covers only the mobile number and the fixed suffix, since no form values
        // exist yet.
        String sign = MD5.stringToMD5(company.getMobile() + "YOUR_SIGN_SALT");
        HttpService service = HttpRetrofit.getStringRetrofit()
                .create(HttpService.class);

        Map<String, String> param = new HashMap<>();
        param.put("mobile",company.getMobile());
        param.put("type","2");
        param.put("sign",sign);
        param.put("action" ,"GetCompanyAuth");


        mCompositeDisposable.add(
                service
                        .getDatas("GetCompanyInfo",param)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(body -> {
                            checkNotNull(body);
                            LogUtils.d(body);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(body);
                                if(jsonObject.getString("ret").equals("1")){
                                    Gson gson = new Gson();
                                    // companyAuth is itself a JSON string, parsed with Gson into
                                    // Auth. optString gives an empty string when the key is
                                    // absent.
                                    Auth auth = gson.fromJson(jsonObject.optString("companyAuth"),Auth.class);

                                    etPersonalName.setText(auth.getName());
                                    etPersonalCard.setText(auth.getCardno());
                                    // Storing the server URLs here makes a later submit skip
                                    // re-uploading these images unless the user captures or picks
                                    // new ones.
                                    imagePath1 = auth.getPic1();
                                    imagePath2 = auth.getPic2();
                                    imagePath3 = auth.getPic3();
                                    Glide.with(this).load(auth.getPic1()).into(ivPersonal1);
                                    Glide.with(this).load(auth.getPic2()).into(ivPersonal2);
                                    Glide.with(this).load(auth.getPic3()).apply(RequestOptions.centerCropTransform()).into(ivPersonal3);
                                }
                                // The server message is shown whether or not ret is "1".
                                Toast.makeText(this,
                                        jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }, throwable -> {
                            // No loading indicator was shown for this request, so neither the
                            // error handler nor the empty completion callback dismisses one.
                            throwable.printStackTrace();
                            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }, () -> {
                        })
        );
    }

}
