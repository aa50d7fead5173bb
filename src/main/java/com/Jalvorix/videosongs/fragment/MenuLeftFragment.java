/*
 * Builds the left category menu from a server response as an expandable tree and broadcasts
 * App.FRAGMENTSELECTION with a category id and title when one is picked. onCreateView sends a POST
 * request with code 1; onTaskCompleted hands the "Categories" array to showCategoryTree, which
 * flattens the nested JSON through the recursive nestedLoop into one insertion-ordered map keyed
 * by id. itemView gives each entry a row factory whose click handler selects leaves, or toggles
 * parents while collapsing every other entry, then refilters the NLevelAdapter. previousCatID is
 * shared by the click handler and loadDefaultCategory so that the previous selection can be
 * cleared.
 */
package com.Jalvorix.videosongs.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.Jalvorix.videosongs.App;
import com.Jalvorix.videosongs.R;
import com.Jalvorix.videosongs.adapter.NLevelAdapter;
import com.Jalvorix.videosongs.apputils.AppUtils;
import com.Jalvorix.videosongs.apputils.L;
import com.Jalvorix.videosongs.apputils.RequestApiController;
import com.Jalvorix.videosongs.model.Item;
import com.Jalvorix.videosongs.model.NLevelItem;
import com.Jalvorix.videosongs.model.NLevelListItem;
import com.Jalvorix.videosongs.model.NLevelView;
import com.Jalvorix.videosongs.model.SomeObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MenuLeftFragment extends BaseFragment implements RequestApiController.AsyncTaskCompleteListener {

    /**
     * Kept so that showCategoryTree, which runs later in the network callback, can find the list
     * view.
     */
    public View rootView;

    /**
     * Id of the category selected last, used to clear its selected flag on the next selection.
     */
    private String previousCatID;
    /**
     * Every category at every depth in one map, in depth-first order with each parent before its
     * children; a duplicate id overwrites the earlier value but keeps its original position.
     */
    LinkedHashMap<String, NLevelItem> list;
    ListView listView;
    /**
     * An instance field, so across the whole recursion only the first item created is
     * pre-selected.
     */
    boolean firstParent = true;
    int position;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu_list, container, false);

        // requestCode 1 is what onTaskCompleted checks; "cid" carries the same value that the
        // delayed default broadcast sends as its id.
        Map<String, String> map = new HashMap<String, String>();
        map.put("url", "http://catalog.example/APIs/categories/");
        map.put("cid", "384");
        map.put("time", String.valueOf(AppUtils.getTimeStamp()));
        map.put("apackage", getActivity().getApplicationContext().getPackageName());
        new RequestApiController(getActivity(), map, false, 1, "POST", this);

        return rootView;
    }

    private void showCategoryTree(View rootView, String jsonStringList) {
        listView = (ListView) rootView.findViewById(R.id.listView1);

        // A new map on each call, so a second response replaces the whole tree.
        list = new LinkedHashMap<String, NLevelItem>();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Top-level categories get a null parent and level 0.
        nestedLoop(jsonStringList, null, inflater, 0);

        NLevelAdapter adapter = new NLevelAdapter(list, getActivity());
        listView.setAdapter(adapter);

        Handler handler = new Handler();

        // After 500 ms, and only if the fragment is still added, broadcasts the default selection
        // with id 384 and the app name as title.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // A fragment detached within the delay has no activity to broadcast to.
                if (!isAdded()) {
                    return;
                }
                if (!TextUtils.isEmpty("")) {
                    loadDefaultCategory("");
                } else {
                    Intent in = new Intent(App.FRAGMENTSELECTION);
                    in.putExtra("id", "384");
                    in.putExtra("title", getString(R.string.app_name));
                    getActivity().sendBroadcast(in);

                }
            }
        }, 500);


    }

    /**
     * Walks the array depth-first, putting each item into list before recursing into its children.
     * Each object needs "childs", "name", "id" and "parents"; a missing key throws, and the catch
     * ends only the current level, keeping items already added. Recursion happens only for a
     * non-empty "childs", so only the top-level call can find an empty array.
     */
    private void nestedLoop(String levelList, NLevelItem parent, final LayoutInflater inflater, int level) {

        try {

            JSONArray jsonArrayStringList = new JSONArray(levelList);
            int length = jsonArrayStringList.length();
            if (length <= 0) {
                // An empty tree clears isCatFound, and the broadcast carries no id or title.
                App.getInstance().isCatFound = false;
                Intent in = new Intent(App.FRAGMENTSELECTION);
                getActivity().sendBroadcast(in);
            }

            for (int i = 0; i < length; i++) {

                JSONObject itemObject = jsonArrayStringList.getJSONObject(i);
                int childrenSize = itemObject.getJSONArray("childs").length();
                Item item = new Item();
                item.title = itemObject.getString("name");
                item.id = itemObject.getString("id");

                JSONArray parents = itemObject.getJSONArray("parents");
                for (int j = 0; j < parents.length(); j++) {
                    // The parent ids are later looked up as keys in list to keep ancestors
                    // expanded.
                    item.parentslist.add(parents.get(j).toString());
                }


                // isLast is true when the item has no children, which makes it a selectable leaf.
                NLevelItem levelItem = itemView(i, item, parent, inflater, level, childrenSize <= 0);
                if (firstParent) {
                    firstParent = false;
                    levelItem.setSelected(true);
                }

                list.put(levelItem.getCatID(), levelItem);

                if (childrenSize > 0) {
                    nestedLoop(itemObject.getJSONArray("childs").toString(), levelItem, inflater, level + 1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The expansion pass compares ids with every '-' removed, but the selection pass and the
     * lookup at the end use catid as given. Parents enter list before their descendants, so by the
     * time the match is reached its ancestors have already been collapsed by the else branch, and
     * expanding them there sticks.
     */
    public void loadDefaultCategory(String catid) {
        String tempCatId = catid.replace("-", "");
        for (String key : list.keySet()) {
            NLevelListItem levelItem = list.get(key);
            if (levelItem.getCatID().equals(tempCatId)) {

                if (levelItem.isExpanded()) {
                    levelItem.setExpanded(false);
                } else {
                    levelItem.setExpanded(true);
                }

                for (int j = 0; j < levelItem.getParentList().size(); j++) {
                    String parentKey = levelItem.getParentList().get(j);
                    if (list.containsKey(parentKey)) {
                        NLevelListItem ancestor = list.get(parentKey);
                        ancestor.setExpanded(true);
                    }
                }
            } else {
                levelItem.setExpanded(false);
            }
        }

        for (String key : list.keySet()) {
            NLevelListItem levelItem = list.get(key);
            if (levelItem.getCatID().equals(catid)) {
                levelItem.setSelected(true);
            } else {
                levelItem.setSelected(false);
            }
        }


        // previousCatID must still be a key in list, or get returns null and setSelected throws;
        // when it is catid itself, catid stays selected.
        if (!TextUtils.isEmpty(previousCatID) && !previousCatID.equals(catid)) {
            NLevelListItem levelItem = list.get(previousCatID);
            levelItem.setSelected(false);
        }

        ((NLevelAdapter) listView.getAdapter()).getFilter().filter();


        // catid must be a key in list; an unknown id leaves selected null and throws here.
        NLevelListItem selected = list.get(catid);

        // previousCatID keeps the key form; only the broadcast id has its dashes removed.
        previousCatID = selected.getCatID();
        String passCatId = previousCatID;
        if (previousCatID.contains("-")) {
            passCatId = previousCatID.replace("-", "");
        }
        Intent in = new Intent(App.FRAGMENTSELECTION);
        in.putExtra("id", passCatId);
        in.putExtra("title", selected.getTitle());
        getActivity().sendBroadcast(in);

    }

    /**
     * The returned item's view factory inflates a new row on each getView call. Rows below the top
     * level get a "- " prefix and a left margin of level times 30 pixels; for example, level 2
     * gives 60.
     */
    private NLevelItem itemView(final int itemRow, final Item items, NLevelItem parent,
                                final LayoutInflater inflater, final int level, final boolean isLast) {

        NLevelItem superChild = new NLevelItem(new SomeObject(items.title), parent, new NLevelView() {
            @Override
            public View getView(NLevelItem item) {

                View view = inflater.inflate(R.layout.list_item, null);
                TextView tv = (TextView) view.findViewById(R.id.textView);
                LinearLayout listItemContainer = (LinearLayout) view.findViewById(R.id.listItemContainer);
                ImageView btn = (ImageView) view.findViewById(R.id.btnView);
                StringBuilder sbr = new StringBuilder();
                String name = ((SomeObject) item.getWrappedObject()).getName();
                if (level > 0) {
                    sbr.append("- ");
                }
                sbr.append(name);
                tv.setText(sbr.toString());


                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) tv.getLayoutParams();
                mlp.setMargins(level * 30, 5, 5, 5);

                listItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The category id is read from the container's tag; a missing tag makes
                        // toString throw.
                        final String catid = v.getTag().toString();
                        if (isLast) {
                            // Only rows the adapter currently returns have their selected flag
                            // changed here.
                            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                                NLevelListItem levelItem = ((NLevelAdapter) listView.getAdapter()).getItem(i);
                                if (levelItem.getCatID().equals(catid)) {
                                    levelItem.setSelected(true);
                                } else {
                                    levelItem.setSelected(false);
                                }
                            }
                            ((NLevelAdapter) listView.getAdapter()).getFilter().filter();


                            // A click on the already selected leaf keeps it selected.
                            if (!TextUtils.isEmpty(previousCatID) && !previousCatID.equals(catid)) {
                                // previousCatID must be a key in list, or get returns null and
                                // setSelected throws.
                                NLevelListItem levelItem = list.get(previousCatID);
                                levelItem.setSelected(false);
                            }
                            // catid must be a key in list for this lookup to succeed.
                            previousCatID = list.get(catid).getCatID();

                            String passCatId = previousCatID;
                            if (passCatId.contains("-")) {
                                passCatId = passCatId.replace("-", "");
                            }
                            Intent in = new Intent(App.FRAGMENTSELECTION);
                            in.putExtra("id", passCatId);
                            in.putExtra("title", items.title);
                            getActivity().sendBroadcast(in);
                        } else {
                            int firstVisiblePosition = listView.getFirstVisiblePosition();
                            int currentPosition = 0;
                            // There is no break, so the last matching row wins; with no match,
                            // currentPosition stays 0.
                            for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                                if (((NLevelAdapter) listView.getAdapter()).getItem(i).getCatID().equals(catid)) {
                                    currentPosition = i;
                                }
                            }
                            // offset of the clicked row from the top, kept after expanding/collapsing
                            final int dif = currentPosition - firstVisiblePosition;
                            // The same toggle, collapse and ancestor-expand pass as in
                            // loadDefaultCategory, relying on the same parent-first order.
                            for (String key : list.keySet()) {
                                NLevelListItem levelItem = list.get(key);
                                if (levelItem.getCatID().equals(catid)) {

                                    if (levelItem.isExpanded()) {
                                        levelItem.setExpanded(false);
                                    } else {
                                        levelItem.setExpanded(true);
                                    }

                                    for (int j = 0; j < levelItem.getParentList().size(); j++) {
                                        String parentKey = levelItem.getParentList().get(j);
                                        if (list.containsKey(parentKey)) {
                                            NLevelListItem ancestor = list.get(parentKey);
                                            ancestor.setExpanded(true);
                                        }
                                    }
                                } else {
                                    levelItem.setExpanded(false);
                                }
                            }

                            ((NLevelAdapter) listView.getAdapter()).getFilter().filter();
                            Handler handler = new Handler();
                            // Example: the first visible row is 4 and the clicked row 7, so dif is
                            // 3. If the row is now at 9, the list scrolls to 6, keeping it three
                            // rows below the top. If it is at 2, then 2 - 3 < 0 and the list
                            // scrolls to 0.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    for (int i = 0; i < listView.getAdapter().getCount(); i++) {
                                        if (((NLevelAdapter) listView.getAdapter()).getItem(i).getCatID().equals(catid)) {
                                            if ((i - dif) < 0) {
                                                listView.setSelection(0);
                                                listView.invalidate();
                                            } else {
                                                listView.setSelection(i - dif);
                                                listView.invalidate();
                                            }

                                        }

                                    }
                                }
                            }, 50);

                        }


                    }
                });

                // INVISIBLE keeps the button's space, so leaf text lines up with parent rows.
                if (isLast) {
                    btn.setVisibility(View.INVISIBLE);
                } else {
                    btn.setVisibility(View.VISIBLE);
                }
                return view;
            }
        });

        // setChild receives true when the item has children.
        if (isLast) {
            superChild.setChild(false);
        } else {
            superChild.setChild(true);
        }
        superChild.setTitle(items.title);
        superChild.setCatID(items.id);
        superChild.setParentList(items.parentslist);

        return superChild;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.e("");
    }

    public void load() {
    }

    /**
     * Only code 1 is handled. A null response or a status other than "Success" shows no tree, and
     * JSON errors are only printed.
     */
    @Override
    public void onTaskCompleted(String response, boolean requestLoading, int requestCode) {
        if (requestCode == 1) {
            if (response != null) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equals("Success")) {
                        JSONArray categories = json.getJSONArray("Categories");
                        showCategoryTree(rootView, categories.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Empty, so a failed request leaves the menu without any rows.
     */
    @Override
    public void onError(Object object, boolean requestLoading, int requestCode) {

    }
}
