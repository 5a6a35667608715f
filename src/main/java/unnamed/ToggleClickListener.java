/*
 * Dispatches toggle clicks on the search screen by index. It also holds the shared helpers that
 * store the own gender and own age choice and then refresh the talker filters.
 */
package unnamed;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ToggleButton;

import mobi.evtalor.quickchat.FriendsActivity;
import mobi.evtalor.quickchat.fragment.SearchFragment;

/**
 * 0: own gender male. 1: the interlocutors list. 2: own age 26-35. 3: talker male. 4: talker age
 * 26-35.
 */
public class ToggleClickListener implements View.OnClickListener {

    public final SearchFragment owner;
    public final int index;

    public ToggleClickListener(SearchFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                // Only the male button is wired here; the female button is the other side of the
                // exclusion.
                selectGender(owner, owner.maleButton, owner.femaleButton, "male");
                break;
            case 1:
                owner.startActivity(new Intent(owner.getActivity(), FriendsActivity.class));
                break;
            case 2:
                selectAge(owner, v);
                break;
            case 3:
                owner.saveGenderFilter();
                break;
            case 4:
                owner.applyAgeFilter();
                break;
        }
    }

    /**
     * The own genders exclude each other; none checked is saved as "none".
     */
    public static void selectGender(SearchFragment owner, ToggleButton button, ToggleButton other, String gender) {
        // E.g. tapping male while female is checked unchecks female and saves "male"; tapping male
        // off saves "none", which SearchPrefs.code turns into "u".
        if (button.isChecked())
            other.setChecked(false);
        PreferenceManager.getDefaultSharedPreferences(owner.getContext()).edit()
                .putString("gender", button.isChecked() ? gender : "none").apply();
        owner.updateTalkerGenderFilter();
    }

    /**
     * One own age bracket at most; none checked is saved as 0.
     */
    public static void selectAge(SearchFragment owner, View button) {
        // Every age button except the tapped view is unchecked; if the view is none of the four,
        // all four are cleared.
        for (ToggleButton age : new ToggleButton[]{owner.age1Button, owner.age2Button, owner.age3Button, owner.age4Button})
            if (age != button)
                age.setChecked(false);
        // The stored value comes from getAgeFilterValue after the unchecking, so it reflects the
        // button that is left.
        PreferenceManager.getDefaultSharedPreferences(owner.getContext()).edit()
                .putInt("age", owner.getAgeFilterValue()).apply();
        owner.updateTalkerAgeFilter();
    }
}
