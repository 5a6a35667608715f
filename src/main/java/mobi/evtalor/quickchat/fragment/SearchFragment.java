/*
 * Lets the user set their own gender, age bracket and language, plus the gender and age brackets
 * wanted for a talker, next to a start button and an online-count view. onCreateView binds the
 * toggles, attaches click listeners and restores every control from the default SharedPreferences.
 * The refresh methods redraw the talker toggles from stored values, while saveGenderFilter and
 * applyAgeFilter write those values back through SearchPrefs. setControlsEnabled turns all
 * controls on or off with requireHost().isReady(), then narrows the talker toggles to cases where
 * the user's own gender or age is set. Storage comes from the host activity in onAttach.
 */
package mobi.evtalor.quickchat.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Locale;

import mobi.evtalor.quickchat.MainActivity;
import mobi.evtalor.quickchat.R;

import unnamed.BaseFragment;
import unnamed.FileStorage;
import unnamed.FilterClickListener;
import unnamed.FragmentHost;
import unnamed.FriendStorageProvider;
import unnamed.InterlocutorsLongClickListener;
import unnamed.LanguageAdapter;
import unnamed.LanguageList;
import unnamed.SearchClickListener;
import unnamed.SearchPrefs;
import unnamed.ToggleClickListener;

public class SearchFragment extends BaseFragment {
    public ToggleButton maleButton;
    public ToggleButton femaleButton;
    public ToggleButton age1Button;
    public ToggleButton age2Button;
    public ToggleButton age3Button;
    public ToggleButton age4Button;
    public Spinner languageButton;
    public ToggleButton talkerMaleButton;
    public ToggleButton talkerFemaleButton;
    public ToggleButton talkerAge1Button;
    public ToggleButton talkerAge2Button;
    public ToggleButton talkerAge3Button;
    public ToggleButton talkerAge4Button;
    public ImageButton startSearchButton;
    public FileStorage storage;
    public LanguageAdapter languageAdapter;
    public TextView numberUsersView;

    public static final int DEFAULT_VALUE = 0;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getContext() != null) {
            // The adapter is built once per fragment instance; the spinner listener and the
            // initial selection both read its languageMap keys.
            LanguageList languageList = new LanguageList(getContext());
            languageAdapter = new LanguageAdapter(getContext(), languageList.languages);
        }

        // Turns on the options menu and refreshes it when the fragment is shown
        if (!hasOptionsMenu) {
            hasOptionsMenu = true;
            FragmentHost host = this.host;
            if (host != null && added && !hidden)
                host.invalidateOptionsMenu();
        }
    }

    /**
     * Returns the start of the lowest checked own-age bracket (18, 26, 36 or 46), or 0 when none
     * is checked. The 0 test lets the first checked bracket set the value, and min keeps the
     * lowest after that, e.g. brackets two and four checked give 26. These are the same values
     * onCreateView compares with the stored "age" preference.
     */
    public final int getAgeFilterValue() {
        int age = 0;
        if (age1Button.isChecked()) {
            age = 18;
        }
        if (age2Button.isChecked()) {
            age = age == 0 ? 26 : Math.min(age, 26);
        }
        if (age3Button.isChecked()) {
            age = age == 0 ? 36 : Math.min(age, 36);
        }
        if (age4Button.isChecked()) {
            age = age == 0 ? 46 : Math.min(age, 46);
        }
        return age;
    }

    public final boolean hasAgeSelection() {
        return age1Button.isChecked() || age2Button.isChecked()
                || age3Button.isChecked() || age4Button.isChecked();
    }

    /**
     * Reads this fragment's own age buttons but updates the talker-age toggles of the fragment
     * held in MainActivity.searchFragment, and only when that fragment's host is ready. Talker
     * ages can be chosen only while an own age is checked, and refreshAgeToggles then restores
     * their checked state from preferences.
     */
    public final void updateTalkerAgeFilter() {
        if (getActivity() == null)
            return;
        MainActivity mainActivity = (MainActivity) getActivity();
        boolean hasAgeSelection = hasAgeSelection();
        SearchFragment fragment = mainActivity.searchFragment;
        if (fragment.requireHost().isReady()) {
            fragment.talkerAge1Button.setEnabled(hasAgeSelection);
            fragment.talkerAge2Button.setEnabled(hasAgeSelection);
            fragment.talkerAge3Button.setEnabled(hasAgeSelection);
            fragment.talkerAge4Button.setEnabled(hasAgeSelection);
            fragment.refreshAgeToggles();
        }
    }

    public final void updateTalkerGenderFilter() {
        if (getActivity() == null)
            return;
        MainActivity mainActivity = (MainActivity) getActivity();
        // Talker gender toggles are enabled only while one of the user's own gender buttons is
        // checked.
        boolean genderFilter = maleButton.isChecked() || femaleButton.isChecked();
        SearchFragment fragment = mainActivity.searchFragment;
        if (fragment.requireHost().isReady()) {
            fragment.talkerMaleButton.setEnabled(genderFilter);
            fragment.talkerFemaleButton.setEnabled(genderFilter);
            fragment.refreshGenderToggles();
        }
    }

    @SuppressLint("MissingInflatedId")
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.search_fragment, container, false);
        maleButton = view.findViewById(R.id.male_button);
        femaleButton = view.findViewById(R.id.female_button);
        age1Button = view.findViewById(R.id.age1_button);
        age2Button = view.findViewById(R.id.age2_button);
        age3Button = view.findViewById(R.id.age3_button);
        age4Button = view.findViewById(R.id.age4_button);
        languageButton = view.findViewById(R.id.language_button);
        talkerMaleButton = view.findViewById(R.id.talker_male_button);
        talkerFemaleButton = view.findViewById(R.id.talker_female_button);
        talkerAge1Button = view.findViewById(R.id.talker_age1_button);
        talkerAge2Button = view.findViewById(R.id.talker_age2_button);
        talkerAge3Button = view.findViewById(R.id.talker_age3_button);
        talkerAge4Button = view.findViewById(R.id.talker_age4_button);
        final ImageButton interlocutorsButton = view.findViewById(R.id.interlocutors_button);
        startSearchButton = view.findViewById(R.id.start_search_button);
        numberUsersView = view.findViewById(R.id.number_users);

        // Each listener receives this fragment and an integer that its listener class interprets;
        // the language spinner is the only control handled inline.
        maleButton.setOnClickListener(new ToggleClickListener(this, 0));

        femaleButton.setOnClickListener(new FilterClickListener(this, 1));

        age1Button.setOnClickListener(new SearchClickListener(this, 2));

        age2Button.setOnClickListener(new ToggleClickListener(this, 2));

        age3Button.setOnClickListener(new FilterClickListener(this, 2));

        age4Button.setOnClickListener(new SearchClickListener(this, 3));

        languageButton.setAdapter(languageAdapter);
        languageButton.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Context context = getContext();
                // Positions map to codes through the key order of languageMap, the same list
                // onCreateView uses to pick the initial selection, so both rely on one key order.
                // A position outside the list stores null, which SharedPreferences treats as
                // removing the "lang" entry.
                ArrayList<Object> codes = new ArrayList<Object>(languageAdapter.languageMap.keySet());
                String code = position >= 0 && position < codes.size() ? (String) codes.get(position) : null;
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
                editor.putString("lang", code);
                editor.apply();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        talkerMaleButton.setOnClickListener(new ToggleClickListener(this, 3));

        talkerFemaleButton.setOnClickListener(new FilterClickListener(this, 3));

        talkerAge1Button.setOnClickListener(new SearchClickListener(this, 4));

        talkerAge2Button.setOnClickListener(new ToggleClickListener(this, 4));

        talkerAge3Button.setOnClickListener(new FilterClickListener(this, 0));

        talkerAge4Button.setOnClickListener(new SearchClickListener(this, 0));


        interlocutorsButton.setOnClickListener(new ToggleClickListener(this, 1));

        interlocutorsButton.setOnLongClickListener(new InterlocutorsLongClickListener());

        startSearchButton.setOnClickListener(new SearchClickListener(this, 1));

        startSearchButton.setOnLongClickListener(new InterlocutorsLongClickListener());

        // The search button starts disabled until the host is ready; setControlsEnabled at the end
        // applies the same condition to every control.
        if (requireHost().isReady())
            startSearchButton.setEnabled(true);
        else
            startSearchButton.setEnabled(false);

        // A resource flag decides whether the online count is shown; GONE also frees its space in
        // the layout.
        numberUsersView.setVisibility(getResources().getBoolean(R.bool.show_number_online) ?
                View.VISIBLE : View.GONE);

        // Only the stored values "male" and "female" check a button; the default "none" or any
        // other value leaves both unchecked.
        maleButton.setChecked("male".equals(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("gender", "none")));
        femaleButton.setChecked("female".equals(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("gender", "none")));

        // A stored age checks a button only when it equals a bracket start; the default 0, or any
        // other number, leaves all four unchecked.
        int age = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("age", 0);
        age1Button.setChecked(age == 18);
        age2Button.setChecked(age == 26);
        age3Button.setChecked(age == 36);
        age4Button.setChecked(age == 46);

        // Saved language, else the device language if supported, else English; first entry if not listed
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        String language = Locale.getDefault().getLanguage();
        String lang = prefs.getString("lang", !LanguageList.languages.contains(language) ? "en" : language);
        ArrayList<Object> codes = new ArrayList<Object>(languageAdapter.languageMap.keySet());
        // Example: with device language "xx" not in the list, the default becomes "en"; if the
        // resulting code is missing from the adapter keys, "en" is tried, then position 0.
        int position = codes.indexOf(lang);
        if (position == -1)
            position = codes.indexOf("en");
        if (position == -1)
            position = 0;
        languageButton.setSelection(position);
        // The talker toggles are first redrawn from stored prefs. setControlsEnabled may then
        // disable them, so their checked state stays intact while their enabled state follows the
        // host.
        refreshGenderToggles();
        refreshAgeToggles();
        setControlsEnabled(requireHost().isReady());

        return view;
    }

    /**
     * Every control is first set to the same state, so this blanket step must come first. When
     * enabling, the talker gender toggles are disabled again if SearchPrefs reports gender "u".
     * The talker age toggles are disabled again if the stored "age" is 0. Disabling skips these
     * checks and reads no preferences.
     */
    public final void setControlsEnabled(final boolean enabled) {
        maleButton.setEnabled(enabled);
        femaleButton.setEnabled(enabled);
        age1Button.setEnabled(enabled);
        age2Button.setEnabled(enabled);
        age3Button.setEnabled(enabled);
        age4Button.setEnabled(enabled);
        languageButton.setEnabled(enabled);
        talkerMaleButton.setEnabled(enabled);
        talkerFemaleButton.setEnabled(enabled);
        talkerAge1Button.setEnabled(enabled);
        talkerAge2Button.setEnabled(enabled);
        talkerAge3Button.setEnabled(enabled);
        talkerAge4Button.setEnabled(enabled);
        startSearchButton.setEnabled(enabled);

        if (enabled && getContext() != null) {
            boolean noGender = "u".equals(SearchPrefs.getGender(getContext()));
            talkerMaleButton.setEnabled(!noGender);
            talkerFemaleButton.setEnabled(!noGender);
            refreshGenderToggles();

            boolean hasAge = 0 != PreferenceManager.getDefaultSharedPreferences(getContext()).getInt(
                    "age", 0);
            talkerAge1Button.setEnabled(hasAge);
            talkerAge2Button.setEnabled(hasAge);
            talkerAge3Button.setEnabled(hasAge);
            talkerAge4Button.setEnabled(hasAge);
            refreshAgeToggles();
        }
    }

    /**
     * Maps the two talker gender toggles to one value: both checked gives "both", one checked
     * gives "male" or "female", none gives "none". refreshGenderToggles reads the same four values
     * back from "search_gender".
     */
    public final void saveGenderFilter() {
        String gender;
        if (talkerMaleButton.isChecked() && talkerFemaleButton.isChecked())
            gender = "both";
        else if (talkerMaleButton.isChecked())
            gender = "male";
        else if (talkerFemaleButton.isChecked())
            gender = "female";
        else
            gender = "none";
        SearchPrefs.setSearchGender(getContext(), gender);
    }

    public final void refreshGenderToggles() {
        // A missing or unknown value checks neither toggle; "both" checks both.
        String gender = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("search_gender", "none");
        talkerMaleButton.setChecked("both".equals(gender) || "male".equals(gender));
        talkerFemaleButton.setChecked("both".equals(gender) || "female".equals(gender));
    }

    /**
     * A bracket is checked when the stored range fully covers it, and with the default 0 to 0 none
     * is. Example: a range of 26 to 50 checks brackets two, three and four.
     */
    public final void refreshAgeToggles() {
        int ageStart = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("search_age_start", 0);
        int ageEnd = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("search_age_end", 0);
        talkerAge1Button.setChecked(ageStart <= 18 && 25 <= ageEnd);
        talkerAge2Button.setChecked(ageStart <= 26 && 35 <= ageEnd);
        talkerAge3Button.setChecked(ageStart <= 36 && 45 <= ageEnd);
        talkerAge4Button.setChecked(ageStart <= 46 && 50 <= ageEnd);
    }

    /**
     * Builds one span from the lowest checked start to the highest checked end. Zero means unset,
     * which is why each step tests for 0 before taking min or max. Gaps are not kept: brackets two
     * and four give 26 to 50. The closing refreshAgeToggles call then also checks bracket three,
     * because 26 to 50 covers 36 to 45. With nothing checked, 0 to 0 is stored.
     */
    public final void applyAgeFilter() {
        int ageStart = 0;
        int ageEnd = 0;

        if (talkerAge1Button.isChecked()) {
            ageStart = 18;
            ageEnd = Math.max(ageEnd, 25);
        }
        if (talkerAge2Button.isChecked()) {
            ageStart = ageStart == 0 ? 26 : Math.min(ageStart, 26);
            ageEnd = ageEnd == 0 ? 35 : Math.max(ageEnd, 35);
        }
        if (talkerAge3Button.isChecked()) {
            ageStart = ageStart == 0 ? 36 : Math.min(ageStart, 36);
            ageEnd = ageEnd == 0 ? 45 : Math.max(ageEnd, 45);
        }
        if (talkerAge4Button.isChecked()) {
            ageStart = ageStart == 0 ? 46 : Math.min(ageStart, 46);
            ageEnd = 50;
        }

        SearchPrefs.setSearchAgeRange(getContext(), ageStart, ageEnd);
        refreshAgeToggles();
    }

    /**
     * Returns the stored talker range only while an own-age bracket is checked, else {0, 0}.
     */
    public final int[] getSearchAgeRange() {
        return hasAgeSelection()
                ? new int[]{PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("search_age_start", 0),
                PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("search_age_end", 0)}
                : new int[]{0, 0};
    }

    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // Below API 23 (M) storage is also taken from the activity here; from M on, only
        // onAttach(Context) sets it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                storage = ((FriendStorageProvider) activity).getFriendRepository();
            } catch (ClassCastException e) {
                throw new ClassCastException(activity + " must implement FriendStorageProvider");
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement FriendStorageProvider; a failed cast is rethrown with a message
        // naming the context.
        try {
            storage = ((FriendStorageProvider) context).getFriendRepository();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FriendStorageProvider");
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
