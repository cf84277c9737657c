/*
 * Shows a help menu as a plain list. HelpFragment loads the help_fragment string array, lets
 * MenuFilter drop entries that do not fit the app mode or login state, and binds the rest to an
 * ArrayAdapter. When a result for request code 1 comes back with RESULT_OK, the list is rebuilt
 * and filtered again.
 */
package jp.co.welbeno.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.welbeno.R;
import jp.co.welbeno.menu.MenuFilter;

public class HelpActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getDelegate().getSupportActionBar().setTitle(R.string.help);

        // Added only on first creation; afterwards the fragment manager restores it.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle();
            String fragmentClassName = HelpFragment.class.getName();
            Fragment fragment = Fragment.instantiate(this, fragmentClassName, arguments);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }


    /**
     * Static so the fragment manager can re-create it by class name without a reference to an
     * enclosing activity.
     */
    public static class HelpFragment extends ListFragment {

        private MenuFilter menuFilter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            View view = super.onCreateView(inflater, container, savedInstanceState);
            view.setBackgroundColor(getResources().getColor(android.R.color.white));

            return view;
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            // Built once the activity is attached, because it needs a context; loadItems relies on
            // it being set first.
            menuFilter = new MenuFilter(getActivity());
            loadItems();


        }


        private void loadItems() {
            String[] items = getResources().getStringArray(R.array.help_fragment);
            // Copied into an ArrayList because Arrays.asList returns a fixed-size list, on which
            // the filter's remove calls would throw.
            List<String> itemList = new ArrayList<String>(Arrays.asList(items));
            menuFilter.filterItems(itemList);

            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                    R.layout.simple_list_item_1, itemList);
            setListAdapter(adapter);
        }


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            switch (requestCode) {

                // Request code 1 reloads only on RESULT_OK; any other result leaves the list as it
                // is.
                case 1:
                    if (resultCode == RESULT_OK) {
                        loadItems();
                    } else {
                        return;
                    }
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;
            }
        }


    }

}
