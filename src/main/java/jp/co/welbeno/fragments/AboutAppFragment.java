/*
 * Shows the app's about screen: an info text whose company-name matches become links, above a list
 * whose entries come from a string array read in onCreate. onItemClick handles a tap by comparing
 * the tapped text with string resources. A match opens an author dialog, a licence WebView dialog,
 * the store page, or one of two agreement pages.
 */
package jp.co.welbeno.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.welbeno.R;
import jp.co.welbeno.activities.HouseAdActivity;

public class AboutAppFragment extends Fragment implements android.widget.AdapterView.OnItemClickListener{
    /**
     * Entries of the about list, loaded in onCreate before onCreateView needs them; an entry does
     * something when tapped only if it equals one of the strings onItemClick compares against.
     */
    private String[] aboutItems;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        aboutItems = getResources().getStringArray(R.array.about_app_list);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        FrameLayout root = new FrameLayout(getContext());
        // Inflating with root as the parent attaches the layout to root and returns root, so view
        // and root are the same FrameLayout and populateList searches it for the list.
        View view = inflater.inflate(R.layout.about_app,root);//find textView
        TextView textView = (TextView) view.findViewById(R.id.text_infomation);

        //read default urls from resources
        Pattern CompanyPattern = Pattern.compile(getString(R.string.link_company_text));
        final String url = getString(R.string.link_company_url);
        // every match links to the company url
        Linkify.addLinks(textView, CompanyPattern, url, null, new Linkify.TransformFilter() {
            @Override
            public final String transformUrl(final Matcher match, String matchedText) {
                return url;
            }
        });

        populateList(view);
        return root;
    }

    private void populateList(View rootView) {
        //find List
        final ListView listView = (ListView)rootView.findViewById(R.id.list_about);

        // Entries are added one at a time in array order, so list positions match aboutItems
        // indices.
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1);


        for (String item : aboutItems) {
            adapter.add(item);
        }

        listView.setAdapter(adapter);
        // The fragment itself handles taps and decides what to do from the tapped text.
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The choice is made by text, not by position, so reordering the string array changes
        // nothing here, while an entry matching none of the five strings does nothing when tapped.
        final String text = (String) adapterView.getItemAtPosition(position);

        if (text.equals(getString(R.string.about_author))) {
            // The dialog body is the two profile strings joined with no separator.
            final String message = getString(R.string.author_profile) + getString(R.string.author_profile_additional);
            final AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.about_author);
            dialog.setMessage(message);
            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();

        } else if (text.equals(getString(R.string.open_source_software))) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setTitle(R.string.open_source_software);
            // The licence page is a local asset shown in a WebView, which becomes the dialog's
            // content through setView.
            WebView webView = new WebView(getActivity());
            webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.loadUrl("file:///android_asset/licences.html");

            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.setView(webView);
            dialog.show();
        } else if (text.equals(getString(R.string.write_review))) {
            // Opens the store url in whatever app handles ACTION_VIEW; if none is installed, the
            // ActivityNotFoundException is caught and only printed, so the tap has no visible
            // effect.
            final String requestReviewUrl = getString(R.string.google_play_url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestReviewUrl));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        } else if (text.equals(getString(R.string.billing_terms))) {
            // The first agreement opens inside HouseAdActivity with the agreement url and the
            // entry text as title, while the second goes to an external viewer through
            // ACTION_VIEW.
            HouseAdActivity.start(getActivity(), getString(R.string.url_agreement), getString(R.string.billing_terms));
        } else if (text.equals(getString(R.string.billing_terms2))) {
            Intent intent = new  Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(getString(R.string.url_agreement2)));
            startActivity(intent);
        }
    }

}
