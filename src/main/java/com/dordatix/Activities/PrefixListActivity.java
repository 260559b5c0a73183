/*
 * Shows a searchable list of country calling codes and returns the one the user taps to the
 * activity that started it. onCreate inflates the layout, fills totalPrefix from the fixed table
 * in prefix_init and copies it into searchPrefix, the list the adapter displays. Every edit to the
 * search box runs afterTextChanged, which rebuilds searchPrefix in place from totalPrefix by
 * case-insensitive country-name match and tells the adapter to redraw. A tap reads the row's model
 * from searchPrefix by position, puts its country name and prefix into the result Intent under
 * COUNTRY_NAME and PREFIX_NUMBER, and finishes the activity.
 */
package com.dordatix.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.dordatix.Model.PrefixModel;
import com.dordatix.R;
import com.dordatix.Views.DordatixNavigationBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Prefix List 출력하는 화면
 */
public class PrefixListActivity extends Activity implements TextWatcher, View.OnClickListener {

    /**
     * Filled by ButterKnife.inject in onCreate through PrefixListActivity$$ViewInjector, so it
     * stays null until that call and must keep package visibility for the injector to assign it.
     */
    @InjectView(R.id.navBarView)
    DordatixNavigationBar navBarView;

    private EditText prefixSearch;
    private ListView prefixList;
    private PrefixListAdapter prefixAdapter;
    /**
     * Full table, built once by prefix_init; searching never modifies it, and each filter pass
     * reads from it.
     */
    private List<PrefixModel> totalPrefix = new ArrayList<PrefixModel>();
    /**
     * This is the very list object the adapter holds, so it must be cleared and refilled in place
     * rather than replaced by a new list, or the adapter would keep showing the old one.
     */
    private List<PrefixModel> searchPrefix = new ArrayList<PrefixModel>();

    /**
     * Intent extra keys the caller reads back; the plus sign shown in each row is added only in
     * getView and is not part of the PREFIX_NUMBER extra.
     */
    public static final String PREFIX_NUMBER = "PREFIX";
    public static final String COUNTRY_NAME = "COUNTRY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prefix_list);

        // Must run after setContentView, since it looks up navBarView in the inflated layout, and
        // navBarView is used on the next line.
        ButterKnife.inject(this);

        navBarView.setLeftButtonVisible(View.GONE);
        navBarView.setRightButtonVisible(View.GONE);

        prefixSearch = (EditText)findViewById(R.id.prefix_search);
        // The text is cleared before the listener is attached, so this call does not trigger
        // afterTextChanged; the initial list is filled further down instead.
        prefixSearch.setText("");
        prefixSearch.addTextChangedListener(this);
        prefixSearch.clearFocus();

        prefixList = (ListView)findViewById(R.id.prefix_list);
        // The adapter receives searchPrefix itself, not a copy, so later changes to that list show
        // up after notifyDataSetChanged.
        prefixAdapter = new PrefixListAdapter(this, searchPrefix);
        prefixList.setAdapter(prefixAdapter);
        prefixList.setOnItemClickListener(countryListListener);

        // Order matters: the table must exist before it is copied into searchPrefix, and
        // searchPrefix is still empty here, so the list stays blank until the notify call below.
        prefix_init();

        // Starts with every entry shown, matching the empty-search branch of afterTextChanged.
        for (int i=0; i<totalPrefix.size(); i++) {
            searchPrefix.add(totalPrefix.get(i));
        }
        // Needed because the adapter was attached while searchPrefix was still empty.
        prefixAdapter.notifyDataSetChanged();
    }

    /**
     * Prefix List 및 Country Name 추가하는 함수
     */
    public void prefix_init() {
        // Rows appear in the order they are added here, since nothing sorts the list. Many entries
        // share code 1, so the prefix alone does not identify a country, which is why the caller
        // also gets the name; Palestine is added twice with different codes and shows as two rows.
        totalPrefix.add(new PrefixModel("355", "Albania"));
        totalPrefix.add(new PrefixModel("213", "Algeria"));
        totalPrefix.add(new PrefixModel("1", "American Samoa"));
        totalPrefix.add(new PrefixModel("376", "Andorra"));
        totalPrefix.add(new PrefixModel("244", "Angola"));
        totalPrefix.add(new PrefixModel("1", "Anguilla"));
        totalPrefix.add(new PrefixModel("1", "Antigua and Barbuda"));
        totalPrefix.add(new PrefixModel("54", "Argentina"));
        totalPrefix.add(new PrefixModel("374", "Armenia"));
        totalPrefix.add(new PrefixModel("297", "Aruba"));
        totalPrefix.add(new PrefixModel("247", "Ascension Island"));
        totalPrefix.add(new PrefixModel("61", "Australia"));
        totalPrefix.add(new PrefixModel("43", "Austria"));
        totalPrefix.add(new PrefixModel("994", "Azerbaijan"));
        totalPrefix.add(new PrefixModel("1", "Bahamas"));
        totalPrefix.add(new PrefixModel("973", "Bahrain"));
        totalPrefix.add(new PrefixModel("880", "Bangladesh"));
        totalPrefix.add(new PrefixModel("1", "Barbados"));
        totalPrefix.add(new PrefixModel("375", "Belarus"));
        totalPrefix.add(new PrefixModel("32", "Belgium"));
        totalPrefix.add(new PrefixModel("501", "Belize"));
        totalPrefix.add(new PrefixModel("229", "Benin"));
        totalPrefix.add(new PrefixModel("1", "Bermuda"));
        totalPrefix.add(new PrefixModel("975", "Bhutan"));
        totalPrefix.add(new PrefixModel("591", "Bolivia"));
        totalPrefix.add(new PrefixModel("387", "Bosnia and Herzegovina"));
        totalPrefix.add(new PrefixModel("267", "Botswana"));
        totalPrefix.add(new PrefixModel("55","Brazil"));
        totalPrefix.add(new PrefixModel("673","Brunei Darussalam"));
        totalPrefix.add(new PrefixModel("359","Bulgaria"));
        totalPrefix.add(new PrefixModel("226","Burkina Faso"));
        totalPrefix.add(new PrefixModel("257","Burundi"));
        totalPrefix.add(new PrefixModel("855","Cambodia"));
        totalPrefix.add(new PrefixModel("237","Cameroon"));
        totalPrefix.add(new PrefixModel("1","Canada"));
        totalPrefix.add(new PrefixModel("238","Cape Verde"));
        totalPrefix.add(new PrefixModel("1","Cayman Islands"));
        totalPrefix.add(new PrefixModel("236","Central African Republic"));
        totalPrefix.add(new PrefixModel("235","Chad"));
        totalPrefix.add(new PrefixModel("56","Chile"));
        totalPrefix.add(new PrefixModel("86","China"));
        totalPrefix.add(new PrefixModel("57","Colombia"));
        totalPrefix.add(new PrefixModel("269","Comoros"));
        totalPrefix.add(new PrefixModel("243","Congo, DR"));
        totalPrefix.add(new PrefixModel("242","Congo-Brazzaville"));
        totalPrefix.add(new PrefixModel("682","Cook Islands"));
        totalPrefix.add(new PrefixModel("506","Costa Rica"));
        totalPrefix.add(new PrefixModel("225","Cote d'lvoire"));
        totalPrefix.add(new PrefixModel("385","Croatia"));
        totalPrefix.add(new PrefixModel("53","Cuba"));
        totalPrefix.add(new PrefixModel("357","Cyprus"));
        totalPrefix.add(new PrefixModel("420","Czech Republic"));
        totalPrefix.add(new PrefixModel("45","Denmark"));
        totalPrefix.add(new PrefixModel("246","Diego-Garcia"));
        totalPrefix.add(new PrefixModel("253","Djibouti"));
        totalPrefix.add(new PrefixModel("1","Dominica"));
        totalPrefix.add(new PrefixModel("1","Dominica Republic"));
        totalPrefix.add(new PrefixModel("593","Ecuador"));
        totalPrefix.add(new PrefixModel("20","Egypt"));
        totalPrefix.add(new PrefixModel("503","El salvador"));
        totalPrefix.add(new PrefixModel("240","Equatorial Guinea"));
        totalPrefix.add(new PrefixModel("291","Eritrea"));
        totalPrefix.add(new PrefixModel("372","Estonia"));
        totalPrefix.add(new PrefixModel("251","Ethiopia"));
        totalPrefix.add(new PrefixModel("500","Falkland Islands"));
        totalPrefix.add(new PrefixModel("298","Faroe Islands"));
        totalPrefix.add(new PrefixModel("679","Fiji"));
        totalPrefix.add(new PrefixModel("358","Finland"));
        totalPrefix.add(new PrefixModel("33","France"));
        totalPrefix.add(new PrefixModel("594","French Guiana"));
        totalPrefix.add(new PrefixModel("689","French Polynesia"));
        totalPrefix.add(new PrefixModel("241","Gabon"));
        totalPrefix.add(new PrefixModel("220","Gambia"));
        totalPrefix.add(new PrefixModel("995","Georgia"));
        totalPrefix.add(new PrefixModel("49","Germany"));
        totalPrefix.add(new PrefixModel("233","Ghana"));
        totalPrefix.add(new PrefixModel("350","Gibraltar"));
        totalPrefix.add(new PrefixModel("30","Greece"));
        totalPrefix.add(new PrefixModel("299","Greenland"));
        totalPrefix.add(new PrefixModel("1","Grenada"));
        totalPrefix.add(new PrefixModel("590","Guadeloupe"));
        totalPrefix.add(new PrefixModel("1","Guam"));
        totalPrefix.add(new PrefixModel("502","Guatemala"));
        totalPrefix.add(new PrefixModel("224","Guinea"));
        totalPrefix.add(new PrefixModel("245","Guinea-Bissau"));
        totalPrefix.add(new PrefixModel("592","Guyana"));
        totalPrefix.add(new PrefixModel("509","Haiti"));
        totalPrefix.add(new PrefixModel("504","Honduras"));
        totalPrefix.add(new PrefixModel("852","Hong Kong"));
        totalPrefix.add(new PrefixModel("36","Hungary"));
        totalPrefix.add(new PrefixModel("354","Iceland"));
        totalPrefix.add(new PrefixModel("91","India"));
        totalPrefix.add(new PrefixModel("62","Indonesia"));
        totalPrefix.add(new PrefixModel("98","Iran"));
        totalPrefix.add(new PrefixModel("964","Iraq"));
        totalPrefix.add(new PrefixModel("353","Ireland"));
        totalPrefix.add(new PrefixModel("972","Israel"));
        totalPrefix.add(new PrefixModel("39","Italy"));
        totalPrefix.add(new PrefixModel("1","Jamaica"));
        totalPrefix.add(new PrefixModel("81","Japan"));
        totalPrefix.add(new PrefixModel("962","Jordan"));
        totalPrefix.add(new PrefixModel("7","Kazakhstan"));
        totalPrefix.add(new PrefixModel("254","Kenya"));
        totalPrefix.add(new PrefixModel("686","Kiribati"));
        totalPrefix.add(new PrefixModel("965","Kuwait"));
        totalPrefix.add(new PrefixModel("996","Kyrgyzstan"));
        totalPrefix.add(new PrefixModel("856","Laos"));
        totalPrefix.add(new PrefixModel("371","Latvia"));
        totalPrefix.add(new PrefixModel("961","Lebanon"));
        totalPrefix.add(new PrefixModel("266","Lesotho"));
        totalPrefix.add(new PrefixModel("231","Liberia"));
        totalPrefix.add(new PrefixModel("218","Libya"));
        totalPrefix.add(new PrefixModel("423","Liechtenstein"));
        totalPrefix.add(new PrefixModel("370","Lithuania"));
        totalPrefix.add(new PrefixModel("352","Luxembourg"));
        totalPrefix.add(new PrefixModel("853","Macau"));
        totalPrefix.add(new PrefixModel("389","Macedonia"));
        totalPrefix.add(new PrefixModel("261","Madagascar"));
        totalPrefix.add(new PrefixModel("265","Malawi"));
        totalPrefix.add(new PrefixModel("60","Malaysia"));
        totalPrefix.add(new PrefixModel("960","Madldives"));
        totalPrefix.add(new PrefixModel("223","Mali"));
        totalPrefix.add(new PrefixModel("356","Malta"));
        totalPrefix.add(new PrefixModel("692","Marshall Islands"));
        totalPrefix.add(new PrefixModel("596","Martinique"));
        totalPrefix.add(new PrefixModel("222","Mauritania"));
        totalPrefix.add(new PrefixModel("230","Mauritius"));
        totalPrefix.add(new PrefixModel("52","Mexico"));
        totalPrefix.add(new PrefixModel("691","Micronesia"));
        totalPrefix.add(new PrefixModel("373","Moldova"));
        totalPrefix.add(new PrefixModel("377","Monaco"));
        totalPrefix.add(new PrefixModel("976","Mongolia"));
        totalPrefix.add(new PrefixModel("382","Montenegro"));
        totalPrefix.add(new PrefixModel("1","Montserrat"));
        totalPrefix.add(new PrefixModel("212","Morocco"));
        totalPrefix.add(new PrefixModel("258","Mozambique"));
        totalPrefix.add(new PrefixModel("95","Myanmar"));
        totalPrefix.add(new PrefixModel("264","Namibia"));
        totalPrefix.add(new PrefixModel("674","Nauru"));
        totalPrefix.add(new PrefixModel("977","Nepal"));
        totalPrefix.add(new PrefixModel("31","Netherlands"));
        totalPrefix.add(new PrefixModel("599","Netherlands Antilles"));
        totalPrefix.add(new PrefixModel("687","New Caledonia"));
        totalPrefix.add(new PrefixModel("64","New Zealand"));
        totalPrefix.add(new PrefixModel("505","Nicaragua"));
        totalPrefix.add(new PrefixModel("227","Niger"));
        totalPrefix.add(new PrefixModel("234","Nigeria"));
        totalPrefix.add(new PrefixModel("683","Niue"));
        totalPrefix.add(new PrefixModel("850","North Korean"));
        totalPrefix.add(new PrefixModel("47","Norway"));
        totalPrefix.add(new PrefixModel("968","Oman"));
        totalPrefix.add(new PrefixModel("92","Pakistan"));
        totalPrefix.add(new PrefixModel("680","Palau"));
        totalPrefix.add(new PrefixModel("970","Palestine"));
        totalPrefix.add(new PrefixModel("972","Palestine"));
        totalPrefix.add(new PrefixModel("507","Panama"));
        totalPrefix.add(new PrefixModel("675","Papua New Guinea"));
        totalPrefix.add(new PrefixModel("595","Paraguay"));
        totalPrefix.add(new PrefixModel("51","Peru"));
        totalPrefix.add(new PrefixModel("63","Philippines"));
        totalPrefix.add(new PrefixModel("48","Poland"));
        totalPrefix.add(new PrefixModel("351","Portugal"));
        totalPrefix.add(new PrefixModel("1","Puerto Rico"));
        totalPrefix.add(new PrefixModel("974","Qutar"));
        totalPrefix.add(new PrefixModel("262","Reunion"));
        totalPrefix.add(new PrefixModel("40","Romania"));
        totalPrefix.add(new PrefixModel("7","Russia"));
        totalPrefix.add(new PrefixModel("250","Rwanda"));
        totalPrefix.add(new PrefixModel("290","Saint Helena"));
        totalPrefix.add(new PrefixModel("1","Saint Kitts and Nevis"));
        totalPrefix.add(new PrefixModel("1","Saint Lucia"));
        totalPrefix.add(new PrefixModel("508","Saint Pierre and Miquelon"));
        totalPrefix.add(new PrefixModel("1","Saint Vincent and the Grenadines"));
        totalPrefix.add(new PrefixModel("685","Samoa"));
        totalPrefix.add(new PrefixModel("378","San Marino"));
        totalPrefix.add(new PrefixModel("239","Sao Tome & Principe"));
        totalPrefix.add(new PrefixModel("966","Saudi Arabia"));
        totalPrefix.add(new PrefixModel("221","Senegal"));
        totalPrefix.add(new PrefixModel("381","Serbia"));
        totalPrefix.add(new PrefixModel("248","Seychelles"));
        totalPrefix.add(new PrefixModel("232","Sierra Leone"));
        totalPrefix.add(new PrefixModel("65","Singapore"));
        totalPrefix.add(new PrefixModel("421","Slovakia"));
        totalPrefix.add(new PrefixModel("386","Slovenia"));
        totalPrefix.add(new PrefixModel("677","Solomon Islands"));
        totalPrefix.add(new PrefixModel("252","Somalia"));
        totalPrefix.add(new PrefixModel("27","South Africa"));
        totalPrefix.add(new PrefixModel("82","South Korea"));
        totalPrefix.add(new PrefixModel("211","South Sudan"));
        totalPrefix.add(new PrefixModel("34","Spain"));
        totalPrefix.add(new PrefixModel("94","Sri Lanka"));
        totalPrefix.add(new PrefixModel("249","Sudan"));
        totalPrefix.add(new PrefixModel("597","Suriname"));
        totalPrefix.add(new PrefixModel("268","Swaziland"));
        totalPrefix.add(new PrefixModel("46","Sweden"));
        totalPrefix.add(new PrefixModel("41","Switzerland"));
        totalPrefix.add(new PrefixModel("963","Syria"));
        totalPrefix.add(new PrefixModel("886","Taiwan"));
        totalPrefix.add(new PrefixModel("992","Tajikistan"));
        totalPrefix.add(new PrefixModel("255","Tanzania"));
        totalPrefix.add(new PrefixModel("66","Thailand"));
        totalPrefix.add(new PrefixModel("670","Timor-Leste"));
        totalPrefix.add(new PrefixModel("228","Togo"));
        totalPrefix.add(new PrefixModel("690","Tokelau"));
        totalPrefix.add(new PrefixModel("676","Tonga"));
        totalPrefix.add(new PrefixModel("1","Trinidad and Tobago"));
        totalPrefix.add(new PrefixModel("216","Tunisia"));
        totalPrefix.add(new PrefixModel("90","Turkey"));
        totalPrefix.add(new PrefixModel("993","Turkmenistan"));
        totalPrefix.add(new PrefixModel("1","Turks and Caicos Islands"));
        totalPrefix.add(new PrefixModel("688","Tuvalu"));
        totalPrefix.add(new PrefixModel("256","Uganda"));
        totalPrefix.add(new PrefixModel("380","Ukraine"));
        totalPrefix.add(new PrefixModel("971","United Arab Emirates"));
        totalPrefix.add(new PrefixModel("44","United Kingdom"));
        totalPrefix.add(new PrefixModel("1", "United States"));
        totalPrefix.add(new PrefixModel("598","Uruguay"));
        totalPrefix.add(new PrefixModel("998","Uzbekistan"));
        totalPrefix.add(new PrefixModel("678","Vanuatu"));
        totalPrefix.add(new PrefixModel("379","Vatican City"));
        totalPrefix.add(new PrefixModel("58","Venezuela"));
        totalPrefix.add(new PrefixModel("84","Vietnam"));
        totalPrefix.add(new PrefixModel("1","Virgin Islands, British"));
        totalPrefix.add(new PrefixModel("1","Virgin Islands, U.S"));
        totalPrefix.add(new PrefixModel("681","Wallis and Futuna Islands"));
        totalPrefix.add(new PrefixModel("967","Yemen"));
        totalPrefix.add(new PrefixModel("260","Zambia"));
        totalPrefix.add(new PrefixModel("263","Zimbabwe"));

    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Handles row taps; position indexes searchPrefix, the filtered list currently displayed, not
     * totalPrefix. For example, after typing "kor" the rows are North Korean then South Korea, so
     * position 1 returns South Korea with prefix 82.
     */
    private AdapterView.OnItemClickListener countryListListener = new AdapterView.OnItemClickListener(){
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            Intent successIntent = new Intent();
            successIntent.putExtra(COUNTRY_NAME, searchPrefix.get(position).getCountryName());
            successIntent.putExtra(PREFIX_NUMBER, searchPrefix.get(position).getPrefixNumber());
            // Result code 1 is not Activity.RESULT_OK (-1), so the caller must compare against 1
            // to accept the data; leaving with the back key instead yields RESULT_CANCELED with no
            // extras.
            setResult(1, successIntent);
            finish();
        }
    };

    /**
     * Only afterTextChanged does work; this callback and onTextChanged exist because TextWatcher
     * requires them.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }


    /**
     * Rebuilds searchPrefix from the full table on every edit rather than narrowing the previous
     * result, so deleting characters widens the list again.
     */
    @Override
    public void afterTextChanged(Editable s) {
        // Reads the box directly rather than s; s is the same box's Editable, so both hold the
        // same text.
        String str = prefixSearch.getText().toString();
        // An empty query restores the full table.
        if(str.equals("")) {
            searchPrefix.clear();
            for (int i=0; i<totalPrefix.size(); i++) {
                searchPrefix.add(totalPrefix.get(i));
            }
        } else {
            searchPrefix.clear();
            for (int i=0; i<totalPrefix.size(); i++) {
                // Case-insensitive substring match on the country name only; prefix digits are not
                // searched, so typing 82 empties the list because no name contains digits. Typing
                // "KOR" lowers to "kor" and matches North Korean and South Korea.
                if (totalPrefix.get(i).getCountryName().toLowerCase().contains(str.toLowerCase())) {
                    searchPrefix.add(totalPrefix.get(i));
                }
            }
        }
        // Must follow either branch so the ListView re-reads getCount and its rows from the
        // changed list.
        prefixAdapter.notifyDataSetChanged();
    }

    /**
     * Static, so it holds no implicit reference to the activity; it only reads the list passed to
     * its constructor and never modifies it.
     */
    public static class PrefixListAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private List<PrefixModel> prefixData = null;
        private Context context;

        /**
         * _prefixData is kept by reference; its owner changes the list and then calls
         * notifyDataSetChanged.
         */
        public PrefixListAdapter(Context context, List<PrefixModel> _prefixData) {
            super();
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            prefixData = _prefixData;
        }

        @Override
        public int getCount(){
            return prefixData.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position boxed as an Integer rather than the PrefixModel, so code that
            // needs the model reads it from the list by position, as countryListListener does.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // A single view type means every recycled convertView is an item_prefix_list row,
            // which getView relies on when it reuses one.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent){
            View view = convertView;
            // Inflates a new row only when the ListView offers no recycled one; attachToRoot is
            // false because the ListView adds the row itself.
            if (view == null){
                view = inflater.inflate(R.layout.item_prefix_list, parent, false);
            }

            // Both text views are set on every call, recycled rows included, so no text from a
            // previous position remains.
            TextView prefix_num = (TextView)view.findViewById(R.id.prefix_number);
            // Adds the plus sign for display only: the entry ("82", "South Korea") shows as +82.
            prefix_num.setText("+"+prefixData.get(position).getPrefixNumber());

            TextView country_name = (TextView)view.findViewById(R.id.country_name);
            country_name.setText(prefixData.get(position).getCountryName());

            return view;
        }
    }
}
