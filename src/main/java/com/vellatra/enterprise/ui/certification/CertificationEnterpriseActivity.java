/*
 * Screen where a company user submits enterprise certification with a name, a credit code and two
 * photos. On start it loads the stored company record and asks the server for any existing
 * certification, filling the fields and images from the reply. The first image is taken with the
 * OCR camera and sent to business-licence recognition, which fills the name and code fields. The
 * second comes from the photo picker. Submitting posts the edited fields, a signature and any
 * locally picked images; the image path fields are shared between loading, picking and submitting.
 */
package com.vellatra.enterprise.ui.certification;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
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
import com.baidu.ocr.sdk.model.OcrRequestParams;
import com.baidu.ocr.sdk.model.OcrResponseResult;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.google.common.base.Preconditions;
import com.google.gson.Gson;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.base.BaseActivity;
import com.vellatra.enterprise.base.Constants;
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
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

public class CertificationEnterpriseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivEnterprise1;
    private ImageView ivEnterprise2;
    private EditText etEnterpriseName;
    private EditText etEnterpriseCard;
    private TextView tvEnterpriseAgreement;
    private Button btnEnterprise;
    private CompositeDisposable mCompositeDisposable;
    /**
     * Stored company record; its mobile number goes into both requests and their signatures, so it
     * must be loaded before getCertificationInfo runs.
     */
    private Company company;

    /**
     * Request codes that onActivityResult uses to tell the camera result from the picker result.
     */
    private static final int IMAGE_REQUEST_1 = 2123;
    private static final int IMAGE_REQUEST_2 = 2125;
    /**
     * Size applied to the first image view once it shows a photo, computed in init.
     */
    private FrameLayout.LayoutParams layoutParams;
    private String companyName;
    private String card;
    /**
     * Holds either a local file path (after camera or picker) or a remote URL (after
     * getCertificationInfo); submitCertification uploads only the local kind.
     */
    private String imagePath1;
    private String imagePath2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout draws under a white status bar; from Marshmallow the
        // flags switch to dark status bar icons so they stay visible on white.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.WHITE);
        }
        Toolbar toolbar = findViewById(R.id.toolbar_certification);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        init();
    }

    private void init() {
        ivEnterprise1 = findViewById(R.id.ivEnterprise_1);
        ivEnterprise2 = findViewById(R.id.ivEnterprise_2);
        etEnterpriseName = findViewById(R.id.etEnterprise_name);
        etEnterpriseCard = findViewById(R.id.etEnterprise_card);
        tvEnterpriseAgreement = findViewById(R.id.tvEnterprise_agreement);
        btnEnterprise = findViewById(R.id.btnEnterprise);
        mCompositeDisposable = new CompositeDisposable();
        // The company record must be read before getCertificationInfo below, which builds its
        // request from company's mobile number.
        CompanyLocalDataSource localDataSource = CompanyLocalDataSource.getInstance(this, SchedulerProvider.getInstance());
        company = localDataSource.getUser(this);
        // Image width is the screen width less the dip2px margin, and height is width divided by
        // 0.707. For example, a 1080 px screen with a 72 px margin gives width 1008 and height
        // 1008 / 0.707 ≈ 1425.7, cast down to 1425.
        int margin = DensityUtil.dip2px(this, 24.0F);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels - margin;
        double height = width / 0.707;
        layoutParams = new FrameLayout.LayoutParams(width, (int) height);
        getCertificationInfo();
        initListener();
    }

    private void initListener() {
        ivEnterprise1.setOnClickListener(this);
        ivEnterprise2.setOnClickListener(this);
        tvEnterpriseAgreement.setOnClickListener(this);
        btnEnterprise.setOnClickListener(this);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_certification_enterprise;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivEnterprise_1:
                // The camera writes to the fixed path from getSaveFile; onActivityResult reads the
                // same path back, so both must call the same method.
                Intent intent = new Intent(this, CameraActivity.class);
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH, getSaveFile().getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE, CameraActivity.CONTENT_TYPE_GENERAL);
                startActivityForResult(intent, IMAGE_REQUEST_1);
                break;
            case R.id.ivEnterprise_2:
                PhotoPicker.builder()
                        .setPhotoCount(1)
                        .setShowCamera(true)
                        .setShowGif(false)
                        .setPreviewEnabled(true)
                        .start(CertificationEnterpriseActivity.this, IMAGE_REQUEST_2);
                break;
            case R.id.tvEnterprise_agreement:
                Intent agreementIntent = new Intent(this, WebActivity.class);
                agreementIntent.putExtra("url", "file:///android_asset/certification.html");
                startActivity(agreementIntent);
                break;
            case R.id.btnEnterprise:
                submitCertification();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with no Intent are ignored, so a camera capture is only handled when the camera
        // returns data as well as RESULT_OK.
        if (data != null) {
            switch (requestCode) {
                case IMAGE_REQUEST_1:
                    if (resultCode == RESULT_OK) {
                        imagePath1 = getSaveFile().getAbsolutePath();
                        recBusinessLicense(imagePath1);
                        ivEnterprise1.setLayoutParams(layoutParams);
                        // Every capture overwrites the same file path, so a time-based signature
                        // gives Glide a new cache key and stops it from showing the previous
                        // photo.
                        Glide.with(this).load(imagePath1).apply(RequestOptions.signatureOf(new ObjectKey(System.currentTimeMillis())))
                                .into(ivEnterprise1);
                    }
                    break;
                case IMAGE_REQUEST_2:
                    // The picker was started with a photo count of 1, so only the first selected
                    // path is kept.
                    ArrayList<String> photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    imagePath2 = photos.get(0);
                    Glide.with(CertificationEnterpriseActivity.this).load(photos.get(0)).apply(RequestOptions.centerCropTransform())
                            .into(ivEnterprise2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the image file to the OCR service's business-licence recognition. On success it copies
     * the "words" values of two named entries under words_result into card and companyName and
     * into the two text fields. If any key is missing, the JSONException is caught and the fields
     * keep their earlier values.
     */
    private void recBusinessLicense(String filePath) {
        OcrRequestParams param = new OcrRequestParams();
        param.setImageFile(new File(filePath));
        // 调用营业执照识别服务
        OCR.getInstance().recognizeBusinessLicense(param, new OnResultListener<OcrResponseResult>() {
            @Override
            public void onResult(OcrResponseResult result) {
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result.getJsonRes());
                        JSONObject wordsObject = object.getJSONObject("words_result");
                        JSONObject cardObject = wordsObject.getJSONObject("社会信用代码");
                        JSONObject nameObject = wordsObject.getJSONObject("单位名称");
                        CertificationEnterpriseActivity.this.card = cardObject.getString("words");
                        companyName = nameObject.getString("words");
                        etEnterpriseCard.setText(CertificationEnterpriseActivity.this.card);
                        etEnterpriseName.setText(CertificationEnterpriseActivity.this.companyName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(OCRError error) {
                // Recognition errors are only logged; the user can still type the name and code by
                // hand.
                Log.d("营业执照", "onError: " + error.getMessage());
            }
        });
    }

    // 自定义拍照后存储路径
    private File getSaveFile() {
        // One fixed file under external storage is reused for every capture, creating the
        // directory first if it is absent.
        File file = new File(Environment.getExternalStorageDirectory(), "YaQi/Image");
        if (!file.exists()) {
            file.mkdirs();
        }
        String name = "yaqi_general.jpg";
        return new File(file, name);
    }

    @Override
    protected void onDestroy() {
        // Disposes the pending getCertificationInfo subscription so its callback cannot touch
        // views after the screen is gone.
        mCompositeDisposable.clear();
        super.onDestroy();
    }

    /**
     * Posts the certification using the current text of the two fields, so manual edits override
     * OCR or server values.
     */
    private void submitCertification() {
        companyName = etEnterpriseName.getText().toString();
        card = etEnterpriseCard.getText().toString();
        showLoading();
        // The signature is the MD5 of credit code, mobile, name and a fixed suffix joined in that
        // order. If the order or any value differs from what is sent in params, the signature will
        // not match them.
        String origin = card + company.getMobile() + companyName + "SIGN_SALT_PLACEHOLDER";
        String sign = MD5.stringToMD5(origin);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", company.getMobile());
        params.put("type", "1");
        params.put("name", companyName);
        params.put("cardno", card);
        params.put("sign", sign);
        // Only local images are encoded and sent. A path beginning with "http", as set from the
        // server's pic1 and pic2 in getCertificationInfo, is skipped, so an unchanged existing
        // image is not uploaded again.
        if (imagePath1 != null && !imagePath1.equals("") && !imagePath1.substring(0, 4).equals("http") && !imagePath1.substring(0, 5).equals("https")) {
            params.put("pic1", BitmapUtil.bitmapToString(imagePath1));
        }
        if (imagePath2 != null && !imagePath2.equals("") && !imagePath2.substring(0, 4).equals("http") && !imagePath2.substring(0, 5).equals("https")) {
            params.put("pic2", BitmapUtil.bitmapToString(imagePath2));
        }
        params.put("action", "CompanyAuth");
        OkHttpUtils.post()
                .url(Constants.getBaseUrl("https://api.service.example/Youth/api/") + "GetCompanyInfo.aspx?")
                .params(params)
                .tag(this)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // On network failure the request is logged and a generic failure message
                        // is shown; the loading indicator is closed in onAfter.
                        LogUtils.d(call.request().toString());
                        Toast.makeText(CertificationEnterpriseActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        LogUtils.d(response);
                        try {
                            JSONObject object = new JSONObject(response);
                            // Whether the server accepted or rejected the submission, its "msg"
                            // text is shown as is; an unparsable reply shows the generic failure
                            // message instead.
                            Toast.makeText(CertificationEnterpriseActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(CertificationEnterpriseActivity.this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Closes the loading indicator started before the request, in the callback
                        // that follows both success and error.
                        dismissLoading();
                    }
                });
    }

    /**
     * Requests the company's existing certification, signed with the MD5 of mobile plus the fixed
     * suffix. The request runs on a new thread and its result is handled on the main thread. The
     * subscription is kept in mCompositeDisposable so onDestroy can dispose it.
     */
    private void getCertificationInfo() {
        String origin = company.getMobile() + "SIGN_SALT_PLACEHOLDER";
        String sign = MD5.stringToMD5(origin);
        Map<String, String> params = new HashMap<>();
        params.put("mobile", company.getMobile());
        params.put("type", "1");
        params.put("sign", sign);
        params.put("action", "GetCompanyAuth");
        HttpService httpService = HttpRetrofit.getStringRetrofit().create(HttpService.class);
        mCompositeDisposable.add(
                httpService.getDatas("GetCompanyInfo", params)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(s -> {
                            Preconditions.checkNotNull(s);
                            LogUtils.d(s);
                            try {
                                JSONObject object = new JSONObject(s);
                                // Only a "ret" of "1" fills the form. The companyAuth string is
                                // parsed into Auth, and the image paths become the returned URLs,
                                // which submitCertification then leaves out of the upload.
                                if (object.getString("ret").equals("1")) {
                                    Gson gson = new Gson();
                                    Auth auth = gson.fromJson(object.optString("companyAuth"), Auth.class);
                                    etEnterpriseName.setText(auth.getName());
                                    etEnterpriseCard.setText(auth.getCardno());
                                    imagePath1 = auth.getPic1();
                                    imagePath2 = auth.getPic2();
                                    ivEnterprise1.setLayoutParams(layoutParams);
                                    Glide.with(this).load(auth.getPic1()).into(ivEnterprise1);
                                    Glide.with(CertificationEnterpriseActivity.this).load(auth.getPic2()).apply(RequestOptions.centerCropTransform())
                                            .into(ivEnterprise2);
                                }
                                // The server message is shown whether or not ret was "1".
                                Toast.makeText(this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
                        }, () -> {

                        })
        );
    }
}
