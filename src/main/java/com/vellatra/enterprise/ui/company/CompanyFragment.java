/*
 * Fragment that edits the stored company profile (logo, names, trade kind, region, street address,
 * description and up to five pictures) and submits it through the presenter. initView fills the
 * widgets from the locally stored Company, and the field editors are delegated to the presenter,
 * which answers through the show* callbacks that update both the widgets and that Company object.
 * Pictures live in one list that ends with a "0" add-button placeholder while fewer than five are
 * present, kept in step with remainingSlots across picker and preview results. Logo changes run
 * from a permission check through camera or gallery, a square crop and handleCrop. commits builds
 * a signed sorted parameter map and shows loading until ending or showError.
 */
package com.vellatra.enterprise.ui.company;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.ImageAdapter;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.utils.BitmapUtil;
import com.vellatra.enterprise.utils.MD5;
import com.vellatra.enterprise.utils.SPUtil;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.adapter.MultiItemTypeAdapter;
import com.soundcloud.android.crop.Crop;
import com.vellatra.enterprise.weight.photopicker.PhotoPicker;
import com.vellatra.enterprise.weight.photopicker.PhotoPreview;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeMap;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class CompanyFragment extends Fragment implements CompanyContract.View, View.OnClickListener {

    private CompanyContract.Presenter presenter;
    private RelativeLayout rlTop;
    private TextView tvName, tvCompany, tvJob, tvAddress, tvLast;
    private CompanyActivity activity;
    private ImageView ivIcon;
    private EditText etAddress;
    private EditText etResume;
    private RecyclerView recyclerView;
    /**
     * Counts the placeholder slot too, so at most five real pictures are held.
     */
    private int bigImageNum = 6;
    private ImageAdapter mAdapter;
    /**
     * Real picture paths or URLs, in pic1..pic5 order, followed by a "0" placeholder entry that
     * the adapter shows as the add button.
     */
    private ArrayList<String> images;
    /**
     * Number of pictures the picker may still return; it is derived from images.size(), so it also
     * counts the placeholder.
     */
    private int remainingSlots = bigImageNum;
    /**
     * Sent as tradekind on submit; it stays 0 unless showJobs parses an id.
     */
    private int jobId = 0;
    /**
     * Request codes that route onActivityResult; the picker and preview use the literal codes 233
     * and 666.
     */
    private static final int IMAGE_PREVIEW = 0x2a2;
    private static final int IMAGE_TAKE_AVATAR = 0x2a0;
    private static final int RC_CAMERA_AND_STORAGE = 0x2b0d;
    /**
     * Path of the latest crop destination, so tapping the logo can preview it.
     */
    private ArrayList<String> avatars;
    /**
     * Camera output or picked gallery image; it is the source for beginCrop.
     */
    private Uri mOutPutFileUri;
    private Company company;
    private CompanyLocalDataSource source;
    /**
     * Cropped logo; when set, commits uploads it as "logo".
     */
    private Bitmap mAvatar;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        LinearLayout lyIcon, lyName, lyCompany, lyJob, lyAddress;
        ImageView   ivClose;
        Toolbar toolbar = view.findViewById(R.id.toolbar_company);

        lyIcon = view.findViewById(R.id.lyCompany_icon);
        lyName = view.findViewById(R.id.lyCompany_name);
        lyCompany = view.findViewById(R.id.lyCompany);
        lyJob = view.findViewById(R.id.lyCompany_job);
        lyAddress = view.findViewById(R.id.lyCompany_address);
        rlTop = view.findViewById(R.id.rlCompany_top);

        ivClose = view.findViewById(R.id.ivCompany_top_close);
        ivIcon = view.findViewById(R.id.ivCompany_icon);
        tvName = view.findViewById(R.id.tvCompany_name);
        tvCompany = view.findViewById(R.id.tvCompany);
        tvJob = view.findViewById(R.id.tvCompany_job);
        tvAddress = view.findViewById(R.id.tvCompany_address);
        tvLast = view.findViewById(R.id.tvCompany_last);
        etAddress = view.findViewById(R.id.etCompany_address);
        etResume =  view.findViewById(R.id.etCompany_resume);
        recyclerView = view.findViewById(R.id.rvCompany_image);

        // The host must be a CompanyActivity, since its toolbar, loading and finish methods are
        // used.
        activity = (CompanyActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(v -> activity.finish());
        toolbar.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()){
                case R.id.action_save:
                    commits();
                    break;
                default:break;
            }
            return true;
        });

        // The stored Company's getters are tested with isEmpty, so each of them must return a
        // non-null string.
        source = CompanyLocalDataSource.getInstance(activity, SchedulerProvider.getInstance());
        company = source.getUser(activity);
        tvName.setText(company.getUsername());
        tvCompany.setText(company.getCompanyname());
        if (!company.getLogo().isEmpty()){
            Glide.with(this)
                    .load(company.getLogo())
                    .apply(RequestOptions.circleCropTransform()).into(ivIcon);
        }
        if (!company.getProvince().isEmpty()){
            tvAddress.setText(String.format("%s %s %s", company.getProvince(), company.getCity(), company.getArea()));
        }
        if (!company.getAddress().isEmpty()){
            etAddress.setText(company.getAddress());
        }
        if (!company.getNcontent().isEmpty()){
            etResume.setText(company.getNcontent());
        }
        if (!company.getTradekind().isEmpty()){
            // The presenter is used here, so setPresenter must run before onCreateView.
            presenter.setJobKind(company.getTradekind());
            tvJob.setText(company.getTradekind());
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL, false));
        // Set once the banner's close button has been tapped, so the banner stays hidden on later
        // visits.
        boolean topClosed = (boolean) SPUtil.get(getActivity(),"company_top",false);
        if (topClosed){
            rlTop.setVisibility(View.GONE);
        }
        images = new ArrayList<>();
        // Only non-empty picture fields are kept, so gaps close up: pic1 and pic3 set give [pic1,
        // pic3].
        if (!company.getPic1().isEmpty()){
            images.add(company.getPic1());
        }
        if (!company.getPic2().isEmpty()){
            images.add(company.getPic2());
        }
        if (!company.getPic3().isEmpty()){
            images.add(company.getPic3());
        }
        if (!company.getPic4().isEmpty()){
            images.add(company.getPic4());
        }
        if (!company.getPic5().isEmpty()){
            images.add(company.getPic5());
        }
        // The add placeholder is appended only while fewer than five pictures exist; with five,
        // the list has no placeholder.
        if (images.size() < bigImageNum - 1) {
            images.add("0");
        }
        mAdapter = new ImageAdapter(getActivity(), R.layout.simple_image, images);
        recyclerView.setAdapter(mAdapter);
        // Example: two pictures give [p1, p2, "0"], size 3, so remainingSlots is 3 and the picker
        // can bring the total to five.
        remainingSlots = bigImageNum - images.size();
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                // The placeholder opens the multi-picker, limited to remainingSlots; any other
                // item opens the deletable preview.
                if (o.equals("0")) {
                    if (images.size() > bigImageNum - 1) {
                        Toast.makeText(getActivity(), "图片数量不得超过5个", Toast.LENGTH_SHORT).show();
                    } else {
                        PhotoPicker.builder()
                                .setPhotoCount(remainingSlots)
                                .setShowCamera(true)
                                .setShowGif(true)
                                .setPreviewEnabled(false)
                                .start(getActivity(), CompanyFragment.this, 233);
                    }
                }else {
                    // Strips the trailing placeholder before previewing, so the preview gets only
                    // real pictures: at size 5 only when the last entry is "0", otherwise the last
                    // entry is always the placeholder.
                    if (images.size() == bigImageNum - 1){
                        if (images.get(bigImageNum - 2).equals("0")) {
                            images.remove(images.size() - 1);
                        }
                    }else{
                        images.remove(images.size() - 1);
                    }
                    PhotoPreview.builder()
                            .setPhotos(images)
                            .setCurrentItem(position)
                            .setShowDeleteButton(true)
                            .start(getActivity(), CompanyFragment.this, 666);
                }
            }
            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        etResume.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Shows 300 minus the current length; 120 characters give 180.
                tvLast.setText(String.format("您还可以输入%s个字", (300 - s.length()) + ""));
                // An empty field leaves the previous ncontent in the Company object.
                if (s.length() > 0){
                    company.setNcontent(s.toString());
                }
            }
        });

        lyIcon.setOnClickListener(this);
        ivIcon.setOnClickListener(this);
        lyCompany.setOnClickListener(this);
        lyName.setOnClickListener(this);
        lyJob.setOnClickListener(this);
        lyAddress.setOnClickListener(this);
        ivClose.setOnClickListener(this);
    }

    /**
     * EasyPermissions calls this method again once all three permissions are granted, so the
     * chooser dialog then opens.
     */
    @AfterPermissionGranted(RC_CAMERA_AND_STORAGE)
    private void pickPortrait() {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getContext(), perms)) {
            showPortrait();
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "申请个权限", RC_CAMERA_AND_STORAGE, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions run the @AfterPermissionGranted method for
        // RC_CAMERA_AND_STORAGE.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case 233:
                    // Drops the placeholder before appending the picks; the picker is only
                    // reachable from that placeholder.
                    images.remove(images.size() - 1);
                    ArrayList<String> photo = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    images.addAll(photo);
                    if (images.size() < bigImageNum - 1){
                        images.add("0");
                    }
                    // Example: two pictures leave 3 slots; picking 2 gives [p1, p2, n1, n2, "0"]
                    // and 1 slot.
                    remainingSlots -= photo.size();
                    mAdapter.setmDatas(images);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 666:
                    // Each photo missing from the preview's result is reported by its own slot,
                    // from the highest index down, so the lower slots keep their numbers.
                    int newCount = data.getStringArrayListExtra("SELECTED_PHOTOS").size();
                    int oldCount = images.size();
                    if (newCount < oldCount){
                        // Example: three pictures with the second removed in the preview: i=3
                        // keeps p3, i=2 finds p2 missing and calls delete(2, mobile), i=1 keeps
                        // p1.
                        for (int i = oldCount; i > 0; i--) {
                            if (!data.getStringArrayListExtra("SELECTED_PHOTOS").contains(images.get(i - 1))) {
                                presenter.delete(i, company.getMobile());
                            }
                        }
                    }
                    images.clear();
                    // The preview's list replaces the field, and the placeholder is appended even
                    // when five pictures remain.
                    images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    images.add("0");
                    // Example: [p1, p3, "0"] has size 3, giving 3 slots.
                    remainingSlots = bigImageNum - images.size();
                    mAdapter.setmDatas(images);
                    mAdapter.notifyDataSetChanged();
                    break;
                case IMAGE_TAKE_AVATAR:
                    if (resultCode == Activity.RESULT_OK) {
                        beginCrop(mOutPutFileUri);
                    }
                    break;
                case Crop.REQUEST_PICK:
                    // Only a completed pick replaces the output URI and starts cropping.
                    if (resultCode == Activity.RESULT_OK) {
                         mOutPutFileUri = data.getData();
                        beginCrop(mOutPutFileUri);
                    }
                    break;
                case Crop.REQUEST_CROP:
                    handleCrop(resultCode, data);
                    break;
                default:break;
            }
        }else {
            // A camera given EXTRA_OUTPUT may return no intent, so a successful capture with null
            // data still crops the prepared URI.
            if (requestCode == IMAGE_TAKE_AVATAR && resultCode == Activity.RESULT_OK){
                beginCrop(mOutPutFileUri);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the presenter's start every time the fragment resumes, not only on creation.
        presenter.start();
    }

    @Override
    public void showError() {
        if (activity != null) {
            activity.dismissLoading();
            Toast.makeText(activity, R.string.request_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void ending() {
        if (activity != null){
            activity.dismissLoading();
        }
        activity.finish();
    }

    @Override
    public void commits() {
        // A TreeMap iterates its keys in sorted order, so the values feed the signature in a fixed
        // order.
        TreeMap<String, String> param = new TreeMap<>();
        param.put("mobile", company.getMobile());
        param.put("tradekind", "" + jobId);
        param.put("name", company.getCompanyname());
        param.put("province", company.getProvince());
        param.put("city", company.getCity());
        param.put("area", company.getArea());
        param.put("ncontent", company.getNcontent());
        param.put("username",company.getUsername());
        if (etAddress.getText().length() > 0){
            param.put("address", etAddress.getText().toString());
        }
        StringBuilder stringBuilder = new StringBuilder();
        // The values are joined with no separator in key order: address, area, city, mobile, name,
        // ncontent, province, tradekind, username; address is present only when the field is
        // non-empty.
        for (String key: param.keySet()) {
            stringBuilder.append(param.get(key));
        }
        // The signature covers only the entries put so far; logo, pictures and action are added
        // afterwards and are not part of it.
        String sign = MD5.stringToMD5(stringBuilder.toString() + "YOUR_SIGN_SALT");
        param.put("sign", sign);
        if (mAvatar != null){
            param.put("logo", BitmapUtil.bitmapToString(mAvatar));
        }
        if (images != null && images.size() > 0){
            int i = 0;
            for (String u: images) {
                // Only local pictures are encoded; the placeholder and http(s) URLs are skipped,
                // so numbering counts local files only: [url, local] sends just pic1.
                if (!(u.equals("0") || u.substring(0, 4).equals("http") || u.substring(0, 5).equals("https"))){
                    i++;
                    param.put("pic" + i, BitmapUtil.bitmapToString(u));
                }
            }
        }
        param.put("action", "CompanyInfo");
        // Loading is shown after handing the map to the presenter and is dismissed by ending or
        // showError.
        presenter.commits(param);
        if (activity != null){
            activity.showLoading();
        }
    }

    @Override
    public void showName(String name) {
        // Empty values are ignored; otherwise the label and the Company object are updated
        // together so commits sends the new name.
        if (!name.isEmpty() && tvName != null){
            tvName.setText(name);
            company.setUsername(name);
        }
    }

    @Override
    public void showCompanyName(String c) {
        if (!c.isEmpty() && tvCompany != null){
            tvCompany.setText(c);
            company.setCompanyname(c);
        }
    }

    @Override
    public void showJobs(String... jobs) {
        if (jobs != null && tvJob != null){
            // A job id that is not a number leaves jobId at its previous value while the label
            // still changes.
            tvJob.setText(jobs[0]);
            try {
                jobId = Integer.parseInt(jobs[1]);
            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showAddress(String... address) {
        if (address != null && tvAddress != null){
            // Expects province, city and area in that order, joined by spaces as in initView.
            tvAddress.setText(String.format("%s %s %s", address[0], address[1], address[2]));
            company.setProvince(address[0]);
            company.setCity(address[1]);
            company.setArea(address[2]);
        }
    }

    @Override
    public void setPresenter(CompanyContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivCompany_icon:
                // Preview is available only after a crop has begun in this session, since avatars
                // is set by beginCrop.
                if (avatars != null && avatars.size() > 0) {
                    PhotoPreview.builder()
                            .setPhotos(avatars)
                            .setCurrentItem(0)
                            .setShowDeleteButton(false)
                            .start(getActivity(), CompanyFragment.this, IMAGE_PREVIEW);
                }
                break;
            case R.id.lyCompany_icon:
                pickPortrait();
                break;
            case R.id.ivCompany_top_close:
                rlTop.setVisibility(View.GONE);
                // Persists the closed state read in initView.
                SPUtil.put(getActivity(),"company_top", true);
                break;
            case R.id.lyCompany_name:
                presenter.showName(getActivity(), company.getUsername());
                break;
            case R.id.lyCompany:
                presenter.showCompanyName(getActivity(), company.getCompanyname());
                break;
            case R.id.lyCompany_job:
                presenter.showJobs(getActivity());
                break;
            case R.id.lyCompany_address:
                presenter.showAddress(getActivity());
                break;
            default:break;
        }
    }

    private void showPortrait() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.UploadPicture);
        // Item 0 takes a photo and item 1 picks from the gallery; both results arrive in
        // onActivityResult.
        builder.setItems(new String[]{getString(R.string.TakingPictures), getString(R.string.PhotoAlbum)}, (dialogInterface, i) -> {
            switch (i) {
                case 0:
                    doTakePhoto();
                    break;
                case 1:
                    Crop.pickImage(getContext(), this);
                    break;
                default:break;
            }
        });
        builder.setCancelable(true);
        builder.show();
    }

    private void doTakePhoto() {
        try {
            ContentValues values = new ContentValues(1);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            // Inserts an empty MediaStore image row so the camera writes into it; a failure is
            // only logged.
            mOutPutFileUri = getActivity().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            takePhoto(mOutPutFileUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 拍照获取图片
     *
     * @param uri 拍照后的存放位置
     */
    private void takePhoto(Uri uri) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags let the camera app read and write the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (uri != null) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        }
        startActivityForResult(intent, IMAGE_TAKE_AVATAR);
    }

    private void beginCrop(Uri source) {
        // The crop output goes to a folder on external storage, created when absent.
        String out = Environment.getExternalStorageDirectory().toString() + "/YaQi/Image";
        File path = new File(out);
        if (!path.exists()) {
            path.mkdirs();
        }
        // A timestamped name keeps each crop from overwriting earlier ones.
        File file = new File(path, "yaqi" + System.currentTimeMillis() + ".jpg");
        Uri destination = Uri.fromFile(file);
        avatars = new ArrayList<>();
        avatars.add(destination.getPath());
        // Crops to a square of at most 183 by 183 pixels; the result returns with
        // Crop.REQUEST_CROP.
        Crop.of(source, destination).asSquare().withMaxSize(183, 183).start(getActivity(), this);
    }

    private void handleCrop(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            // Decodes the cropped file, keeps it for upload and shows it circle-cropped.
            Bitmap bitmap = BitmapFactory.decodeFile(Crop.getOutput(result).getPath());
            mAvatar = bitmap;
            Glide.with(this).load(bitmap).apply(RequestOptions.circleCropTransform()).into(ivIcon);
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(getActivity(), Crop.getError(result).getMessage(), Toast.LENGTH_LONG).show();
        }
    }

}
