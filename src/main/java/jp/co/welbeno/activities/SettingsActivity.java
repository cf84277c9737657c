/*
 * Shows the settings entries as a white list inside SettingsFragment. The activity adds the
 * fragment only on a fresh start. The fragment reads R.array.settings_fragment, lets MenuFilter
 * adjust the entries and binds them to an ArrayAdapter. When a result for request code 1 comes
 * back as RESULT_OK, the list is built again so changes to the filter show up.
 */
package jp.co.welbeno.activities;

import android.app.Activity;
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

import jp.co.welbeno.R;
import jp.co.welbeno.menu.MenuFilter;

public class SettingsActivity extends AppCompatActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getDelegate().getSupportActionBar().setTitle(R.string.settings);

    // Display the fragment as the main content.
    if (savedInstanceState == null) {

      // Only on first creation: after recreation the fragment manager restores the fragment
      // itself, and adding it again would put a second list into android.R.id.content.
      Bundle args = new Bundle();
      Fragment fragment = Fragment.instantiate(this, SettingsFragment.class.getName(), args);
      getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
    }
  }

  /**
   * This fragment shows the list of settings items.
   */
  public static class SettingsFragment extends ListFragment {

    private MenuFilter menuFilter;

    @Override
    public View onCreateView(
        LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      View view = super.onCreateView(inflater, container, savedInstanceState);
      view.setBackgroundColor(getResources().getColor(android.R.color.white));
      return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);

      // Built here because it needs the host activity from getActivity(); loadItems reads this
      // field, so it must be set first.
      menuFilter = new MenuFilter(getActivity());
      loadItems();
    }

    private void loadItems() {
      String[] items = getResources().getStringArray(R.array.settings_fragment);
      // Copied into an ArrayList because Arrays.asList is fixed-size, so filterItems gets a list
      // it may resize.
      ArrayList<String> itemList = new ArrayList<>(Arrays.asList(items));
      menuFilter.filterItems(itemList);

      int layout = R.layout.simple_list_item_1;
      ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), layout, itemList);
      setListAdapter(adapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      switch (requestCode) {
        // Only an OK result reloads; any other result code for request 1 leaves the list as it is.
        case 1:
          if (resultCode == Activity.RESULT_OK) {
            loadItems();
          }
          break;
        default:
          super.onActivityResult(requestCode, resultCode, data);
          break;
      }
    }
  }
}
