/*
 * Shows the items of a FriendsAdapter in a grid, with the adapter reading from the FileStorage
 * that the host activity supplies through FriendStorageProvider. The fragment lifecycle runs
 * onAttach before onCreate, so the storage is already fetched when onCreate hands it to the
 * adapter. onCreateView then inflates the grid, and setupGrid wires it to the adapter and click
 * listeners. onCreate also registers an activity-result contract, which has to happen before the
 * fragment reaches the created state. Showing dialogs are closed before state is saved, and
 * refreshItemById redraws one visible cell.
 */
package mobi.evtalor.quickchat.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.OnPreAttachedListener;

import java.util.concurrent.atomic.AtomicReference;

import mobi.evtalor.quickchat.R;

import unnamed.BaseFragment;
import unnamed.ContractHelper;
import unnamed.FileStorage;
import unnamed.FriendStorageProvider;
import unnamed.FriendsAdapter;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.LoadingDialog;
import unnamed.OptionsDialog;
import unnamed.RegistryProvider;
import unnamed.ReportDialog;
import unnamed.ResultContract;
import unnamed.ResultHolder;

public class FriendsFragment extends BaseFragment {

    public static final int DEFAULT_POSITION = 0;
    public View rootView;
    public GridView gridView;
    public FriendsAdapter adapter;
    public FileStorage storage;
    public ResultHolder resultHolder;

    /**
     * Any of these may be null; onSaveInstanceState checks each one before touching its dialog.
     */
    public OptionsDialog optionsDialog;
    public LoadingDialog loadingDialog;
    public ReportDialog reportDialog;

    public FriendsFragment() {
        // Required empty public constructor
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getContext() != null)
            adapter = new FriendsAdapter(getContext());

        // onAttach has already run by this point, so storage holds the activity's repository when
        // the adapter receives it.
        adapter.friendStorage = storage;

        ResultContract contract = new ResultContract();
        ContractHelper callback = new ContractHelper(5);
        RegistryProvider registryProvider = new RegistryProvider(this);
        // Registration for an activity result is only allowed before the fragment is created
        if (state > 1) {
            throw new IllegalStateException("Fragment " + this
                    + " is attempting to registerForActivityResult after being created. Fragments must call registerForActivityResult() before they are created (i.e. initialization, onAttach(), or onCreate()).");
        }
        // The same reference is given to the listener and then wrapped by resultHolder, so both
        // share one holder whichever branch below runs.
        AtomicReference reference = new AtomicReference<>();
        OnPreAttachedListener listener = new OnPreAttachedListener(this, registryProvider, reference, contract, callback);
        // Runs now if already attached, otherwise once the fragment gets attached
        if (state >= 0) {
            listener.onPreAttached();
        } else {
            preAttachedListeners.add(listener);
        }
        resultHolder = new ResultHolder(reference);
    }

    @Override
    public final void setupGrid(Bundle savedInstanceState) {
        // The column count comes from a resource and so can vary by configuration; GridView shows
        // the empty view whenever the adapter reports no items.
        gridView.setNumColumns(getResources().getInteger(R.integer.grid_friend_columns));
        gridView.setAdapter(adapter);
        gridView.setEmptyView(rootView.findViewById(R.id.empty_grid));
        gridView.setOnItemClickListener(new ItemClickListener(this));

        gridView.setOnItemLongClickListener(new ItemLongClickListener(this));

        // A load is started here only when the host reports it is not ready; otherwise no load is
        // triggered from this method.
        if (!requireHost().isReady())
            storage.load();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement FriendStorageProvider; a failed cast is rethrown with a
            // message naming the context.
            storage = ((FriendStorageProvider) context).getFriendRepository();
        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement FriendStorageProvider");
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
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
    public final void onResume() {
        super.onResume();
        // Redraws every visible cell on each resume, so the grid reflects whatever the adapter's
        // data holds now.
        adapter.notifyDataSetChanged();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Any dialog still showing is dismissed before state is saved.
        if (loadingDialog != null && loadingDialog.dialog.isShowing())
            loadingDialog.dialog.dismiss();
        if (optionsDialog != null && optionsDialog.dialog.isShowing())
            optionsDialog.dialog.dismiss();
        if (reportDialog != null && reportDialog.dialog.isShowing())
            reportDialog.dialog.dismiss();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.friends_fragment, container, false);
        gridView = rootView.findViewById(R.id.grid);
        return rootView;
    }

    /**
     * Only on-screen cells are searched, because child views exist only from the first to the last
     * visible position. A position becomes a child index by subtracting the first visible one,
     * e.g. first visible 10 and a match at 12 gives child 2. Passing that child as convertView
     * makes the adapter rebind it in place. Only the first matching position is redrawn, and an id
     * that is not on screen changes nothing.
     */
    public final void refreshItemById(long id) {
        final int firstVisiblePosition = gridView.getFirstVisiblePosition();
        final int lastVisiblePosition = gridView.getLastVisiblePosition();

        for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
            if (id != gridView.getItemIdAtPosition(i))
                continue;
            View view = gridView.getChildAt(i - firstVisiblePosition);
            gridView.getAdapter().getView(i, view, gridView);
            break;
        }
    }
}
