/*
 * Runs a form screen that collects a model, a car, a date, a gender, a name and a mobile number,
 * then posts them to the server. The intent's INTENT_TITLE extra selects one of two entry paths.
 * From "BrandModelDetialActivity" only the model is known, so the car list is fetched with request
 * code 1 and the car row stays selectable. From "BrandCarFragmentActivity" the car arrives fixed
 * in the extras and the row is disabled. Submitting sends request code 2, and networkCallBack
 * routes both replies by request code, sharing model_id, car_id, cars, carnames and province_city
 * with the click handlers.
 */
package com.cylatra.autonews.ui.selectcar.brand;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cylatra.autonews.R;
import com.cylatra.autonews.domain.AsyncTaskMessage;
import com.cylatra.autonews.domain.BrandModDetail;
import com.cylatra.autonews.domain.BrandModel;
import com.cylatra.autonews.domain.Car;
import com.cylatra.autonews.domain.YYCar;
import com.cylatra.autonews.ui.base.BaseNetWorkActivity;
import com.cylatra.autonews.utils.CacheUtil;
import com.cylatra.autonews.utils.ConstantUtil;
import com.cylatra.autonews.utils.DateUtil;
import com.cylatra.autonews.utils.ToastUtil;
import com.cylatra.autonews.view.dialog.CarListDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replies to requestPostAsyncRequest arrive in networkCallBack, tagged with the request code
 * passed when the request was started.
 */
public class BrandModelYYSJActivity extends BaseNetWorkActivity {

    private TextView brandmodel;

    private Button btn_submit;

    private RelativeLayout birthdaylayout;

    private TextView birthday;

    private RadioGroup radioGroup1;

    /**
     * Set to 1 for radio0 and 0 for radio1, starting at 1 in initUI; submitted as the "gender"
     * field.
     */
    private int gender;

    private EditText name;
    private EditText phone;

    private RelativeLayout carlayout;
    private TextView carTextView;

    /**
     * Filled from the intent's car, from the first loaded car in setData, or from a dialog pick;
     * it stays null until one of these runs and is sent as "id" with code 1334.
     */
    private String car_id;

    /**
     * Parallel to cars: the name at index i belongs to the car at index i, so a dialog position
     * indexes both lists.
     */
    private List<String> carnames;

    /**
     * Sent as "id" in the code 1333 car-list request.
     */
    private String model_id;

    private Matcher mMatcher;
    private Pattern mPattern;

    private BrandModel brand;
    private Car car;
    private BrandModDetail brandModDetail;

    /**
     * Index 0 is sent as provinceId and index 1 as cityId, so submitting reads two entries from
     * the INTENT_INFO3 list.
     */
    private ArrayList<String> province_city;

    private List<YYCar> cars;

    /**
     * Any other checked id leaves gender at its previous value.
     */
    private RadioGroup.OnCheckedChangeListener changeListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.radio0) {
                gender = 1;
            } else if (checkedId == R.id.radio1) {
                gender = 0;
            }
        }
    };

    /**
     * Shared by the date dialog (its initial year, month and day) and the set listener (which
     * stores the picked date).
     */
    private Calendar cal = Calendar.getInstance();
    private DatePickerDialog.OnDateSetListener mOnDateSetListener = new DatePickerDialog
            .OnDateSetListener() {

        @Override
        public void
        onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            cal.set(Calendar.YEAR, year);
            cal.set(Calendar.MONTH, monthOfYear);
            cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            // This formatted text is exactly what the submit request sends as "date".
            birthday.setText(DateUtil.format_ymd(cal.getTime()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with the reversed animations in onBackPressed.
        overridePendingTransition(R.anim.open_next, R.anim.close_main);
        setContentView(R.layout.brandmodel_yysj);
        // initUI must run first: onAction attaches listeners to the views it finds, and
        // initDataCars needs the model_id it sets.
        initUI();
        onAction();
        initDataCars();
    }

    private void initUI() {
        initTitleBarWithStringBtn(getString(R.string.text_yysj), null);
        brandmodel = (TextView) findViewById(R.id.brandmodel);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        birthdaylayout = (RelativeLayout)findViewById(R.id.birthdaylayout);
        birthday = (TextView) findViewById(R.id.birthday);
        radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
        gender = 1;
        name = (EditText) findViewById(R.id.name);
        phone = (EditText) findViewById(R.id.phone);
        carlayout = (RelativeLayout) findViewById(R.id.carlayout);
        carTextView = (TextView) findViewById(R.id.car);

        // If the title matches neither path, model_id and car_id stay null and the car row keeps
        // its layout state.
        if(getIntent().getExtras().getString(ConstantUtil.INTENT_TITLE).equals("BrandModelDetialActivity")){
            brand = (BrandModel) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
            brandmodel.setText(brand.getName());
            model_id = brand.getId();
            carlayout.setEnabled(true);
        }else if(getIntent().getExtras().getString(ConstantUtil.INTENT_TITLE).equals("BrandCarFragmentActivity")){
            car = (Car) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO1);
            brandModDetail = (BrandModDetail) getIntent().getExtras().getSerializable(ConstantUtil.INTENT_INFO2);
            brandmodel.setText(brandModDetail.getName());
            model_id = brandModDetail.getId();
            car_id = car.getId();
            carTextView.setText(car.getName());
            carlayout.setEnabled(false);
        }

        // Read for both paths, since submit needs the province and city ids either way.
        province_city = getIntent().getExtras().getStringArrayList(ConstantUtil.INTENT_INFO3);

        // The cached birthday holds the literal text "null" when unset, so today's date is shown
        // instead.
        if("null".equals(CacheUtil.getUser().getBirthday())) {
            birthday.setText(DateUtil.format_ymd(DateUtil.now()));
        } else {
            birthday.setText(CacheUtil.getUser().getBirthday());
        }
    }

    private String getRequestDataCars() {
        JSONObject obj = new JSONObject();
        try {
            // Code 1333 asks for the cars of the model identified by "id".
            obj.put("code", 1333);
            obj.put("id", model_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private String getRequestDataSubmit() {
        JSONObject obj = new JSONObject();
        try {
            // Code 1334 submits the form; name and mobile are trimmed, while the date goes out as
            // displayed.
            obj.put("code", 1334);
            obj.put("id", car_id);
            obj.put("name", name.getEditableText().toString().trim());
            obj.put("gender", gender);
            obj.put("mobile", phone.getEditableText().toString().trim());
            obj.put("date", birthday.getText().toString());
            obj.put("provinceId", province_city.get(0));
            obj.put("cityId", province_city.get(1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    private void submitData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("info", getRequestDataSubmit());
        // Request code 2 is handled in networkCallBack, which closes the screen on success.
        requestPostAsyncRequest(2, getString(R.string.progress_submit), "http://api.example/v1.1/", params);
    }

    private void initDataCars() {
        // Only the model path loads a list; the car path already has its car from the extras.
        if(getIntent().getExtras().getString(ConstantUtil.INTENT_TITLE).equals("BrandModelDetialActivity")) {
            HashMap<String, String> params = new HashMap<>();
            params.put("info", getRequestDataCars());
            requestPostAsyncRequest(1, getString(R.string.progress_loading), "http://api.example/v1.1/", params);
        }
    }

    /**
     * Makes the first car the default selection; its caller calls it only when cars is non-empty.
     */
    private void setData(){
        car_id = cars.get(0).getId();
        carTextView.setText(cars.get(0).getName());
    }

    private void onAction() {
        radioGroup1.setOnCheckedChangeListener(changeListener);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                    // A cheap length check of 11 characters runs before the REGEX_PHONENO match;
                    // failing either shows the same toast.
                    if (phone.getText().toString().trim().length() != 11) {
                        ToastUtil.showToastLong(getString(R.string.toast_input_phoneno_error));
                    } else {
                        mPattern = Pattern.compile(ConstantUtil.REGEX_PHONENO);
                        mMatcher = mPattern.matcher(phone.getText().toString().trim());
                        if (!mMatcher.find()) {
                            ToastUtil.showToastLong(getString(R.string.toast_input_phoneno_error));
                        } else {
                            if (name.getText().toString().isEmpty()) {
                                ToastUtil.showToastLong(getString(R.string.toast_input_name_null));
                            } else {
                                submitData();
                            }
                        }
                    }
            }
        });

        birthdaylayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a birthday is cached, the dialog reopens on it each time, replacing the
                // date picked before; with "null" cached, it reopens on the last pick, or on the
                // current date if nothing was picked.
                if (!"null".equals(CacheUtil.getUser().getBirthday())) {
                    cal.setTime(DateUtil.parse_ymd(CacheUtil.getUser().getBirthday()));
                }
                DatePickerDialog mDatePickerDialog = new DatePickerDialog(
                        mContext, mOnDateSetListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
                DatePicker datePicker = mDatePickerDialog.getDatePicker();

                // Capping at the current time blocks choosing any future date.
                datePicker.setMaxDate(new Date().getTime());
                mDatePickerDialog.show();
            }
        });
        carlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no list loaded yet, a click retries the fetch instead of opening the
                // dialog; in the car path the row is disabled, so this does not run there.
                if (cars != null && cars.size() > 0) {
                    CarListDialog dialog = new CarListDialog(mContext, getString(R.string.text_ck), carnames, new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            carTextView.setText(cars.get(position).getName());
                            car_id = cars.get(position).getId();
                        }
                    });
                    dialog.show();
                } else {
                    initDataCars();
                }
            }
        });
    }

    @Override
    protected void networkCallBack(AsyncTaskMessage message) {
        // Request code 1 is the car list, and what == 1 marks success; any other value shows
        // message.error.
        if(message.requestCode == 1) {
            if(message.what == 1) {
                // Fresh lists replace any earlier ones, so a retry does not duplicate entries. If
                // parsing fails midway, the items read before the error are kept.
                cars = new ArrayList<>();
                carnames = new ArrayList<>();
                try {
                    JSONArray jsonArray = new JSONArray(message.result);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        YYCar yyCar = new YYCar();
                        yyCar.setId(jsonArray.getJSONObject(i).getString("id"));
                        yyCar.setName(jsonArray.getJSONObject(i).getString("name"));
                        carnames.add(jsonArray.getJSONObject(i).getString("name"));
                        cars.add(yyCar);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.showToastLong(getString(R.string.error_data));
                }
                // For example, a reply of [{"id":"5","name":"A"}] gives one car, so car_id becomes
                // "5" and the row shows "A". An empty array leaves the selection unchanged.
                if(cars.size() > 0){
                    setData();
                }
            }else{
                ToastUtil.showToastShort(message.error);
            }
        }else if(2 == message.requestCode) {
            if (message.what == 1) {
                ToastUtil.showToastLong(getString(R.string.text_yycg));
                // The screen closes only after a successful submit; on failure it stays open with
                // the form intact, so the user can retry.
                finish();
            }else{
                ToastUtil.showToastShort(message.error);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse of the opening transition set in onCreate.
        overridePendingTransition(R.anim.open_main, R.anim.close_next);
    }
}
