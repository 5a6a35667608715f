/*
 * Dispatches clicks on the search screen by index: the age choices go to the fragment, and the
 * start button opens ChatActivity.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import mobi.evtalor.quickchat.ChatActivity;
import mobi.evtalor.quickchat.fragment.SearchFragment;

/**
 * 1: start the search. 2 and 3: own age 18-25 and 46-50. 4 and 0: talker age 18-25 and 46-50.
 */
public class SearchClickListener implements View.OnClickListener {

    public final SearchFragment owner;
    public final int index;

    public SearchClickListener(SearchFragment owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        // An index outside 0 to 4 does nothing.
        switch (index) {
            case 0:
            case 4:
                owner.applyAgeFilter();
                break;
            case 1:
                // Without a toUserId the chat screen searches.
                owner.startActivity(new Intent(owner.getActivity(), ChatActivity.class));
                break;
            case 2:
            case 3:
                // v is the tapped age button; selectAge unchecks every other own-age button and
                // stores the choice.
                ToggleClickListener.selectAge(owner, v);
                break;
        }
    }
}
