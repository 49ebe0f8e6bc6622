/*
 * Builds a job-posting form inside a ReleaseActivity host and collects the field values into a
 * sorted string map, along with up to five chosen photos, before handing both to a presenter. Most
 * fields use the presenter: its show methods open a chooser, and the choice comes back through the
 * matching set method, which updates the label and the map entries. Salary and extra conditions
 * come back from MoreActivity through onActivityResult, as do photo picks and preview edits.
 * setPresenter must run before the view is created, because view setup calls presenter.start().
 * Submitting checks the required fields in a fixed order and stops at the first missing one with a
 * toast.
 */
package com.vellatra.enterprise.ui.release;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellatra.enterprise.R;
import com.vellatra.enterprise.adapter.ImageAdapter;
import com.vellatra.enterprise.data.Company;
import com.vellatra.enterprise.data.local.CompanyLocalDataSource;
import com.vellatra.enterprise.ui.certification.CertificationActivity;
import com.vellatra.enterprise.utils.BitmapUtil;
import com.vellatra.enterprise.utils.LogUtils;
import com.vellatra.enterprise.utils.schedulers.SchedulerProvider;
import com.vellatra.enterprise.weight.adapter.MultiItemTypeAdapter;
import com.vellatra.enterprise.weight.photopicker.PhotoPicker;
import com.vellatra.enterprise.weight.photopicker.PhotoPreview;

import java.util.ArrayList;
import java.util.TreeMap;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * The host must be a ReleaseActivity, because initView casts getActivity() to it and uses its
 * toolbar, loading and finish methods.
 */
public class ReleaseFragment extends Fragment
        implements ReleaseContract.View, View.OnClickListener {

    /**
     * Request code given to EasyPermissions when the storage and camera permissions are asked for;
     * the answer comes back through onRequestPermissionsResult.
     */
    private static final int RC_PHOTO_PERMS = 1240;
    /**
     * The photo checks compare against bigImageNum - 1, so with 6 the add tile is appended only
     * while the list holds fewer than five entries.
     */
    private int bigImageNum = 6;//最大上传数目
    /**
     * Number of photos the picker may still return. initView recomputes it as 6 minus the
     * one-entry starting list, giving 5, and each pick reduces it.
     */
    private int remainingSlots = bigImageNum;

    private Toolbar toolbar;
    private AppCompatEditText etTitle;
    private AppCompatEditText etContent;
    private AppCompatEditText etNumber;
    private TextView tvCategory;
    private TextView tvAddress;
    private TextView tvType;
    private TextView tvSalary;
    private TextView tvDate;
    private TextView tvTime;
    private TextView tvOther;
    private TextView tvPrincipal;
    private TextView tvEnd;
    private LinearLayout lyDate;
    private LinearLayout lyTime;
    private LinearLayout lyAddress;
    private LinearLayout lyCertification;
    private LinearLayout lySalary;
    private LinearLayout lyOther;
    private LinearLayout lyEnd;
    private LinearLayout lyPrincipal;
    private LinearLayout lyCategory;
    private LinearLayout lyType;
    private Button btnRelease;
    /**
     * Shares the images list; after each result the list is handed over again with setmDatas,
     * because the preview result replaces the list object.
     */
    private ImageAdapter mAdapter;
    private ReleaseContract.Presenter presenter;
    private Company company;
    /**
     * Shared by every screen this fragment launches; each click overwrites it.
     */
    private Intent intent;
    /**
     * Cached host set in initView; ending and submitData test it for null before hiding or showing
     * the loading view.
     */
    private ReleaseActivity activity;
    /**
     * Photo paths shown in the horizontal strip; the string "01" marks the add tile, which is kept
     * as the last entry while there is room for more photos.
     */
    private ArrayList<String> images;
    /**
     * RESULT_MORE and RESULT_SALARY are request codes for MoreActivity, matched in
     * onActivityResult alongside the literal 233 for the picker and 666 for the preview.
     */
    private static final int RESULT_MORE = 1901;
    private static final int RESULT_SALARY = 2368;
    /**
     * Form values passed to presenter.commit, keyed by field name and iterated in sorted key
     * order. It is created in initView, so the set methods check it for null in case a callback
     * arrives before the view exists.
     */
    private TreeMap<String, String> param;


    public ReleaseFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments bundle is empty, and nothing in this class reads arguments.
     */
    public static ReleaseFragment newInstance() {
        ReleaseFragment fragment = new ReleaseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false, so the returned view is added to the container by the fragment
        // manager, not here.
        View view = inflater.inflate(R.layout.fragment_release,
                container, false);
        initView(view);
        return view;
    }

    /**
     * Binds the views, sets up the toolbar, photo strip and defaults, then starts the presenter;
     * this order matters because presenter callbacks write into param and into labels that must
     * already exist.
     */
    private void initView(View view) {
        //绑定
        toolbar = (Toolbar) view.findViewById(R.id.toolbar_release);
        lyCertification = (LinearLayout) view.findViewById(R.id.lyRelease_certification);
        lyCategory = (LinearLayout) view.findViewById(R.id.lyRelease_category);
        lyType = (LinearLayout) view.findViewById(R.id.lyRelease_type);
        lyDate = (LinearLayout) view.findViewById(R.id.lyRelease_date);
        lyTime = (LinearLayout) view.findViewById(R.id.lyRelease_time);
        lyAddress = (LinearLayout) view.findViewById(R.id.lyRelease_address);
        lySalary = (LinearLayout) view.findViewById(R.id.lyRelease_salary);
        lyOther = (LinearLayout) view.findViewById(R.id.lyRelease_other);
        lyEnd = (LinearLayout) view.findViewById(R.id.lyRelease_end);
        lyPrincipal = (LinearLayout) view.findViewById(R.id.lyRelease_principal);

        tvCategory = (TextView) view.findViewById(R.id.tvRelease_category);
        tvType = (TextView) view.findViewById(R.id.tvRelease_type);
        tvDate = (TextView) view.findViewById(R.id.tvRelease_date);
        tvTime = (TextView) view.findViewById(R.id.tvRelease_time);
        tvAddress = (TextView) view.findViewById(R.id.tvRelease_address);
        tvOther = (TextView) view.findViewById(R.id.tvRelease_other);
        tvEnd = (TextView) view.findViewById(R.id.tvRelease_end);
        tvPrincipal = (TextView) view.findViewById(R.id.tvRelease_principal);
        tvSalary = (TextView) view.findViewById(R.id.tvRelease_salary);

        etTitle = (AppCompatEditText) view.findViewById(R.id.etRelease_title);
        etContent = (AppCompatEditText) view.findViewById(R.id.etRelease_content);
        etNumber = (AppCompatEditText) view.findViewById(R.id.etRelease_number);
        RecyclerView rvList = (RecyclerView) view.findViewById(R.id.rvRelease_image);
        btnRelease = (Button) view.findViewById(R.id.btnRelease);

        // Throws ClassCastException if any other activity hosts this fragment.
        activity = (ReleaseActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        // The navigation arrow closes the whole host activity.
        toolbar.setNavigationOnClickListener((View v) -> {
            activity.finish();
        });

        rvList.setLayoutManager(new LinearLayoutManager(activity,
                LinearLayoutManager.HORIZONTAL, false));
        // The starting list holds only the add tile, so the strip first shows a single tap target.
        images = new ArrayList<>();
        images.add("01");
        mAdapter = new ImageAdapter(activity, R.layout.simple_image, images);
        rvList.setAdapter(mAdapter);

        CompanyLocalDataSource companyLocalDataSource = CompanyLocalDataSource.
                getInstance(activity, SchedulerProvider.getInstance());
        // The certification row stays visible only when the stored company's auth status equals
        // "未认证"; getIsauth must not return null, or equals throws.
        company = companyLocalDataSource.getUser(activity);
        if(!company.getIsauth().equals("未认证")) {
            lyCertification.setVisibility(View.GONE);
        }

        // With the one-entry starting list this gives 6 - 1 = 5 free photo slots.
        remainingSlots = bigImageNum - images.size();
        mAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder,
                                    Object o, int position) {
                // The clicked item is the path string at that position, or "01" for the add tile.
                pickOrPreviewPhotos((String) o, position);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder,
                                           Object o, int position) {
                // Returning false leaves long presses unhandled.
                return false;
            }
        });

        // These defaults make date, time and address valid without the user opening their
        // choosers. Contact name and mobile start from the stored company record and are also
        // shown on the principal label.
        param = new TreeMap<>();
        param.put("jobtype","兼职");
        param.put("jobdatetype","长期");
        param.put("jobdate", "不限工作日期");
        param.put("jobtime", "不限工作时间");
        param.put("addresstype", "不限工作地点");
        param.put("address","");
        param.put("username", company.getUsername());
        param.put("mobile", company.getMobile());
        tvPrincipal.setText(String.format("%s %s", company.getUsername(),
                company.getMobile()));
        // Runs after param and the labels exist, and needs setPresenter to have been called
        // already, or presenter is null here.
        presenter.start();
        initListener();
    }

    /**
     * Tapping the add tile opens the multi-picker for the remaining slots; tapping a photo opens
     * the preview with deletion enabled. Without all three permissions it only requests them and
     * opens neither screen in that call.
     */
    public void pickOrPreviewPhotos(String photo, int position) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions(getActivity(), perms)) {
            if (photo.equals("01")) {
                // Six or more entries block the picker. Otherwise the picker may return at most
                // remainingSlots photos, e.g. 5 on first use, or 2 after three have been added.
                if (images.size() > bigImageNum - 1) {
                    Toast.makeText(getActivity(), "图片数量不得超过5个",
                            Toast.LENGTH_SHORT).show();
                } else {
                    PhotoPicker.builder().setPhotoCount(remainingSlots).setShowCamera(true)
                            .setShowGif(true).setPreviewEnabled(false)
                            .start(getActivity(), this, 233);
                }
            } else {
                // Drops the trailing add tile so that only photos reach the preview. With five
                // entries the tile is present only when the fifth entry is "01" (four photos),
                // since five photos are kept without a tile. Any other size is taken to end with
                // the tile and loses its last entry.
                if (images.size() == bigImageNum - 1) {
                    if (images.get(bigImageNum - 2).equals("01")) {
                        images.remove(images.size() - 1);
                    }
                } else {
                    images.remove(images.size() - 1);
                }
                // The tapped position still points at the same photo after the tile is removed,
                // because the tile is always last.
                PhotoPreview.builder()
                        .setPhotos(images)
                        .setCurrentItem(position)
                        .setShowDeleteButton(true)
                        .start(getActivity(), this, 666);
            }

        } else {
            EasyPermissions.requestPermissions(this, "需要一些权限",
                    RC_PHOTO_PERMS, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant result to EasyPermissions, with this fragment as the receiver.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results without data are ignored entirely, for all four request codes.
        if (data != null) {
            switch (requestCode) {
                case 233:
                    // Removes the add tile before appending the picked paths; this relies on the
                    // tile being last, which holds when the picker was opened from it.
                    images.remove(images.size() - 1);
                    ArrayList<String> photo = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    images.addAll(photo);
                    // Example: picking 3 photos on first use gives [p1, p2, p3]; size 3 < 5, so
                    // the tile is added back and remainingSlots falls from 5 to 2.
                    if (images.size() < bigImageNum - 1) {
                        images.add("01");
                    }
                    remainingSlots -= photo.size();
                    mAdapter.setmDatas(images);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 666:
                    // The preview returns the photos left after deletions without the placeholder,
                    // so the list is rebuilt and the tile added back while fewer than five photos exist.
                    images.clear();
                    // The list field now points at the returned list, which is why the adapter is
                    // given it again through setmDatas.
                    images = data.getStringArrayListExtra("SELECTED_PHOTOS");
                    if (images.size() < bigImageNum - 1) {
                        images.add("01");
                    }
                    // The tile counts as an entry: two photos plus the tile give 6 - 3 = 3 free
                    // slots.
                    remainingSlots = bigImageNum - images.size();
                    mAdapter.setmDatas(images);
                    mAdapter.notifyDataSetChanged();
                    break;
                case RESULT_MORE:
                    // Each result from this screen writes the same set of keys, so later code can
                    // test "sex" to know the screen was completed once.
                    param.put("sex", data.getStringExtra("sex"));
                    param.put("edu", data.getStringExtra("edu"));
                    param.put("showcity", data.getStringExtra("showcity"));
                    String age = data.getStringExtra("agetype");
                    String height = data.getStringExtra("heighttype");
                    param.put("agetype", age);
                    param.put("heighttype", height);
                    param.put("health", data.getStringExtra("health"));
                    // An agetype of "1" copies the range bounds; any other value blanks both, so
                    // bounds from an earlier result are overwritten. Height follows the same rule.
                    if (age.equals("1")) {
                        param.put("agestart", data.getStringExtra("agestart"));
                        param.put("ageend", data.getStringExtra("ageend"));
                    } else {
                        param.put("agestart", "");
                        param.put("ageend", "");
                    }
                    if (height.equals("1")) {
                        param.put("heightstart", data.getStringExtra("heightstart"));
                        param.put("heightend", data.getStringExtra("heightend"));
                    } else {
                        param.put("heightstart", "");
                        param.put("heightend", "");
                    }
                    // The row shows only the showcity value.
                    tvOther.setText(param.get("showcity"));
                    break;
                case RESULT_SALARY:
                    param.put("salary", data.getStringExtra("salary"));
                    param.put("unit", data.getStringExtra("unit"));
                    param.put("settlement", data.getStringExtra("settlement"));
                    // Commission and welfare may be missing from the result; they are stored as
                    // empty strings so both keys always exist after a salary result.
                    if (data.getStringExtra("commission") != null) {
                        param.put("commission", data.getStringExtra("commission"));
                    } else {
                        param.put("commission", "");
                    }
                    if (data.getStringExtra("welfare") != null) {
                        param.put("welfare", data.getStringExtra("welfare"));
                    } else {
                        param.put("welfare", "");
                    }
                    // Only the salary amount is shown on the row.
                    tvSalary.setText(data.getStringExtra("salary"));
                    break;
            }
        }
    }

    /**
     * One listener serves every row and the submit button; onClick tells them apart by view id.
     */
    private void initListener() {
        lyCertification.setOnClickListener(this);
        lyCategory.setOnClickListener(this);
        lyType.setOnClickListener(this);
        lyDate.setOnClickListener(this);
        lyTime.setOnClickListener(this);
        lyAddress.setOnClickListener(this);
        lyOther.setOnClickListener(this);
        lyEnd.setOnClickListener(this);
        lyPrincipal.setOnClickListener(this);
        lySalary.setOnClickListener(this);
        btnRelease.setOnClickListener(this);
    }

    @Override
    public void showError() {
        Toast.makeText(getActivity(), R.string.request_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void ending() {
        // Hides the loading view shown by submitData; the null check covers a call before initView
        // has set activity.
        if (activity != null) {
            activity.dismissLoading();
        }
    }

    @Override
    public void commit() {
        // Opens CommitActivity; the fragment does not finish its host here.
        intent = new Intent(getActivity(), CommitActivity.class);
        startActivity(intent);
    }

    @Override
    public void setCategory(String s) {
        // With no label the view has not been created yet, and the choice is dropped, including
        // its map update.
        if (s != null && tvCategory != null) {
            tvCategory.setText(s);
            etTitle.setHint(String.format("%s标题(限制输入20个字)", s));
            if (param != null) {
                param.put("jobtype", s);
            }
        }
    }

    @Override
    public void setType(String... s) {
        if (s != null && tvType != null) {
            // Needs at least four entries: the odd indexes are the labels shown as "big - small",
            // and the even indexes are stored as btradetype and stradetype, which submitData
            // requires.
            tvType.setText(String.format("%s - %s", s[1], s[3]));
            if (param != null) {
                param.put("btradetype", s[0]);
                param.put("stradetype", s[2]);
            }
        }
    }

    @Override
    public void setDate(String... s) {
        if (s != null && tvDate != null) {
            // The cast passes the array as varargs instead of as one object.
            LogUtils.d((Object[]) s);
            // "长期" shows and stores s[1] as the date text. Any other first entry shows s[0]
            // followed by "兼职" and stores either s[1] or, with more than two entries, every entry
            // after the first, each followed by a space; e.g. [x, a, b] gives "a b ".
            if (s[0].equals("长期")) {
                tvDate.setText(s[1]);
                if (param != null) {
                    param.put("jobdatetype", s[0]);
                    param.put("jobdate", s[1]);
                }
            } else {
                tvDate.setText(String.format("%s兼职", s[0]));
                if (param != null) {
                    param.put("jobdatetype", s[0]);
                    if (s.length > 2) {
                        StringBuilder stringBuilder = new StringBuilder();
                        int i = 0;
                        for (String j : s) {
                            if (i != 0) {
                                stringBuilder.append(j);
                                stringBuilder.append(" ");
                            }
                            i++;
                        }
                        param.put("jobdate", stringBuilder.toString());
                    } else {
                        param.put("jobdate", s[1]);
                    }
                }
            }

        }
    }

    @Override
    public void setTime(String... s) {
        if (s != null && tvTime != null) {
            // Choosing no time limit shows and sends "不限工作时间".
            if (s[0].equals("不限工作时间")) {
                tvTime.setText(s[0]);
                if (param != null) {
                    param.put("jobtime", s[0]);
                }
            } else {
                // Entries 1 to 4 are the morning hour and minutes, then the afternoon hour and
                // minutes; the formatted label is the value sent.
                tvTime.setText(String.format("上午:%s-%s至下午%s-%s", s[1], s[2], s[3], s[4]));
                if (param != null) {
                    param.put("jobtime", tvTime.getText().toString());
                }
            }
        }
    }

    @Override
    public void setAddress(String... s) {
        if (s != null && tvAddress != null) {
            // The label shows s[1] in both cases.
            tvAddress.setText(s[1]);
            if (param != null) {
                // The no-limit label goes into addresstype with a blank address, matching the
                // initView defaults; otherwise s[0] is stored as the type and s[1] as the address.
                if (s[1].equals("不限工作地点")) {
                    param.put("addresstype", s[1]);
                    param.put("address", "");
                } else {
                    param.put("addresstype", s[0]);
                    param.put("address", s[1]);
                }

            }
        }
    }

    @Override
    public void setEnd(String... s) {
        if (s != null && tvEnd != null) {
            // Joins three entries with hyphens, e.g. a, b, c gives "a-b-c"; the label text then
            // becomes cutofftime, which submitData requires.
            tvEnd.setText(String.format("%s-%s-%s", s[0], s[1], s[2]));
            if (param != null) {
                param.put("cutofftime", tvEnd.getText().toString());
            }
        }
    }

    @Override
    public void setPrincipal(String... s) {
        if (s != null && tvPrincipal != null) {
            // Replaces the shown and stored contact, though submitData later sets mobile back to
            // the company's mobile before committing.
            tvPrincipal.setText(String.format("%s %s", s[0], s[1]));
            if (param != null) {
                param.put("username", s[0]);
                param.put("mobile", s[1]);
            }
        }
    }

    @Override
    public void setPresenter(ReleaseContract.Presenter presenter) {
        // Must be called before onCreateView, because initView calls presenter.start().
        this.presenter = presenter;
    }

    @SuppressLint("AlwaysShowAction")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lyRelease_address:
                presenter.showAddress(getActivity());
                break;
            case R.id.lyRelease_category:
                presenter.showCategory(getActivity());
                break;
            case R.id.lyRelease_certification:
                // Opens the certification screen without waiting for a result.
                intent = new Intent(getActivity(), CertificationActivity.class);
                startActivity(intent);
                break;
            case R.id.lyRelease_date:
                presenter.showDate(getActivity());
                break;
            case R.id.lyRelease_end:
                presenter.showEnd(getActivity());
                break;
            case R.id.lyRelease_other:
                // MoreActivity serves both the extra-conditions and the salary screens; the type
                // extra selects which one.
                intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("type", "other");
                // Earlier answers are sent back as extras only once a RESULT_MORE result has
                // stored "sex"; on the first open only the type extra is passed.
                if (param.get("sex") != null) {
                    intent.putExtra("sex", param.get("sex"));
                    intent.putExtra("edu", param.get("edu"));
                    intent.putExtra("showcity", param.get("showcity"));
                    intent.putExtra("agetype", param.get("agetype"));
                    intent.putExtra("heighttype", param.get("heighttype"));
                    intent.putExtra("health", param.get("health"));
                    intent.putExtra("agestart", param.get("agestart"));
                    intent.putExtra("ageend", param.get("ageend"));
                    intent.putExtra("heightstart", param.get("heightstart"));
                    intent.putExtra("heightend", param.get("heightend"));
                }
                startActivityForResult(intent, RESULT_MORE);
                break;
            case R.id.lyRelease_principal:
                presenter.showPrincipal(getActivity(), company);
                break;
            case R.id.lyRelease_salary:
                intent = new Intent(getActivity(), MoreActivity.class);
                intent.putExtra("type", "salary");
                // Same rule as the conditions row, keyed on whether a salary result has stored
                // "salary".
                if (param.get("salary") != null) {
                    intent.putExtra("salary", param.get("salary"));
                    intent.putExtra("unit", param.get("unit"));
                    intent.putExtra("settlement", param.get("settlement"));
                    intent.putExtra("commission", param.get("commission"));
                    intent.putExtra("welfare", param.get("welfare"));
                }
                startActivityForResult(intent, RESULT_SALARY);
                break;
            case R.id.lyRelease_time:
                presenter.showTime(getActivity());
                break;
            case R.id.lyRelease_type:
                presenter.showType(getActivity());
                break;
            case R.id.btnRelease:
                // A company whose status is "未认证" cannot submit; the Snackbar action opens
                // certification instead. The status comes from the company record loaded in
                // initView.
                if (company.getIsauth().equals("未认证")) {
                    Snackbar.make(btnRelease,
                        "只有认证成功,才可以发布职位信息哦!",
                        Snackbar.LENGTH_LONG).setAction("去认证", (v1) -> {
                        intent = new Intent(getActivity(), CertificationActivity.class);
                        startActivity(intent);
                    }).show();
                } else {
                    submitData();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Checks the fields in a fixed order and shows the toast for the first one missing. Text
     * fields need a non-empty length, and map fields a non-null value. Only when all pass does it
     * fill the remaining keys, encode the photos and commit.
     */
    private void submitData() {
        if (etTitle.getText().length() > 0) {
            if (etContent.getText().length() > 0) {
                if (etNumber.getText().length() > 0) {
                    if (param.get("btradetype") != null) {
                        if (param.get("stradetype") != null) {
                            if (param.get("salary") != null) {
                                if (param.get("sex") != null) {
                                    if (param.get("cutofftime") != null) {
                                        // initView seeds username, so this check fails only if the
                                        // company record returned no username.
                                        if (param.get("username") != null) {
                                            // Mobile is always reset to the company's number here,
                                            // whatever setPrincipal stored.
                                            param.put("mobile", company.getMobile());
                                            // City, area, province and mark are always sent blank.
                                            param.put("city", "");
                                            param.put("area", "");
                                            param.put("province", "");
                                            param.put("mark", "");
                                            param.put("name", etTitle.getText().toString());
                                            param.put("ncontent", etContent.getText().toString());
                                            param.put("recruitment",
                                                    etNumber.getText().toString());
                                            String pic1 = "";
                                            String pic2 = "";
                                            String pic3 = "";
                                            String pic4 = "";
                                            String pic5 = "";
                                            // Each entry that is not the tile and does not start
                                            // with "http" is encoded with
                                            // BitmapUtil.bitmapToString into the next pic slot.
                                            // The counter advances only for encoded entries, so
                                            // [http-url, a, b] puts a in pic1 and b in pic2. A
                                            // sixth such entry has no case and is skipped, and
                                            // unused slots stay empty strings.
                                            if (images != null && images.size() > 0) {
                                                int i = 0;
                                                String substring;
                                                for (String u : images) {
                                                    if (!u.equals("01")) {
                                                        substring = u.substring(0, 4);
                                                        if(!substring.equals("http")) {
                                                            substring = u.substring(0, 5);
                                                            if(!substring.equals("https")) {
                                                                if(!u.equals("0")) {
                                                                    switch (++i) {
                                                                        case 1:
                                                                            pic1 = BitmapUtil.bitmapToString(u);
                                                                            break;
                                                                        case 2:
                                                                            pic2 = BitmapUtil.bitmapToString(u);
                                                                            break;
                                                                        case 3:
                                                                            pic3 = BitmapUtil.bitmapToString(u);
                                                                            break;
                                                                        case 4:
                                                                            pic4 = BitmapUtil.bitmapToString(u);
                                                                            break;
                                                                        case 5:
                                                                            pic5 = BitmapUtil.bitmapToString(u);
                                                                            break;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            // Shows loading before the presenter call; ending()
                                            // hides it again.
                                            if (activity != null) {
                                                activity.showLoading();
                                            }
                                            presenter.commit(param, pic1, pic2, pic3, pic4, pic5);

                                        } else {
                                            showToast("请输入联系人姓名");
                                        }
                                    } else {
                                        showToast("请选择招聘截止日期");
                                    }
                                } else {
                                    showToast("请选择更多限制条件");
                                }
                            } else {
                                showToast("请选择薪酬");
                            }
                        } else {
                            showToast("请选择职位小类型");
                        }
                    } else {
                        showToast("请选择职位类型");
                    }
                } else {
                    showToast("请输入招聘人数");
                }
            } else {
                showToast("请输入工作内容");
            }
        } else {
            showToast("请输入标题");
        }
    }

    @Override
    public void onStop() {
        // Stops the presenter before the fragment's own onStop runs.
        presenter.stop();
        super.onStop();
    }
}
