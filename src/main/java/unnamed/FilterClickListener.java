/*
 * Click listener whose index selects one of four search-filter actions on the SearchFragment; any
 * other index does nothing.
 */
package unnamed;

import android.view.View;

import mobi.evtalor.quickchat.fragment.SearchFragment;

/**
 * 1: own gender female. 2: own age 36-45. 3: talker female. 0: talker age 36-45.
 */
public class FilterClickListener implements View.OnClickListener {

    public final SearchFragment owner;
    public final int index;

    public FilterClickListener(SearchFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch (index) {
            case 0:
                owner.applyAgeFilter();
                break;
            case 1:
                ToggleClickListener.selectGender(owner, owner.femaleButton, owner.maleButton, "female");
                break;
            case 2:
                // Passes the clicked view, so selectAge knows which age button was tapped.
                ToggleClickListener.selectAge(owner, v);
                break;
            case 3:
                owner.saveGenderFilter();
                break;
        }
    }
}
