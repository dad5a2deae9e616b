/*
 * Lets the user pick up to three tags from four categories and shows the picks in three summary
 * slots. Each category's tags come from a JSON preference, or from a resource array when that
 * category is empty, and are laid out in rows of three. The selected tag views are kept in `list`
 * in the order they were picked, and a tag's state is read from its text colour. The saved
 * selection is read before the tag views are built, so matching tags start out selected. Both
 * Finish and Back save the selection.
 */
package com.albetix.fmsz.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.obj.ObjTag;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;

import java.util.ArrayList;
import java.util.List;

public class AtTag extends Activity {
    LinearLayout llZone, llProject, llLife, llProcess;
    TextView tvTag1, tvTag2, tvTag3;

    ColorStateList oldColors;
    Context context;
    /**
     * Cap on selected tags; it matches the three summary slots tvTag1 to tvTag3.
     */
    private final int TOTAL = 3;
    /**
     * Selected tag views in pick order. The order matters because refreshTagView maps index i to
     * slot i, and onClick evicts the entry at TOTAL - 1.
     */
    List<TextView> list = new ArrayList<>();
    /**
     * Saved tag texts split from the preference; getTagTV compares against them to preselect tags.
     */
    private String[] strs;
    private String[] zoneArray, projectArray, lifeArray, processArray;

    /**
     * Chooses which activity Finish opens; onCreate overwrites it from the intent extra.
     */
    private String previousAct = "AtTheme";
    /**
     * Preference key under which the selection is stored as comma-joined text.
     */
    private String localPrefKey = "tagPrefKeyAtTag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_at_tag);

        Intent i = getIntent();
        if (i != null) {
            previousAct = i.getStringExtra("com.albetix.albetix.intent_extra_key");
        }

        initActionbar(this, getString(R.string.question_tag),
                getString(R.string.finish)
        );

        context = this;

        llZone = (LinearLayout) findViewById(R.id.ll_zone);
        llProject = (LinearLayout) findViewById(R.id.ll_project);
        llLife = (LinearLayout) findViewById(R.id.ll_life);
        llProcess = (LinearLayout) findViewById(R.id.ll_process);

        tvTag1 = (TextView) findViewById(R.id.tv_tag_1);
        tvTag2 = (TextView) findViewById(R.id.tv_tag_2);
        tvTag3 = (TextView) findViewById(R.id.tv_tag_3);

        TextView tvSelected = (TextView) findViewById(R.id.tv_tag_selected);
        // Unselected text colours, taken from the layout's selected-tag view and used to restore a
        // tag when it is deselected.
        oldColors = tvSelected.getTextColors();

        // Must run before the initRelativeLayout calls, because getTagTV reads strs to preselect
        // tags. It also needs tvTag1 to tvTag3, which are found above.
        readTags();

        String jsonTxt = AgSP.getStringFromSP(this, "key_qa_tag_json", "");

        // Tag definitions are parsed from the stored JSON, and getCateArray then picks each
        // category by its localized title string.
        List<ObjTag> tagObj = UtilStr.getObjTagList(jsonTxt);

        String question_tag_title_zone = getString(R.string.question_tag_title_zone);
        zoneArray = UtilStr.getCateArray(tagObj, question_tag_title_zone);
        if (zoneArray.length == 0) {
            zoneArray = getResources().getStringArray(R.array.question_tag_array_country);
        }
        initRelativeLayout(llZone, zoneArray);

        String question_tag_title_project = getString(R.string.question_tag_title_project);
        projectArray = UtilStr.getCateArray(tagObj, question_tag_title_project);
        if (projectArray.length == 0) {
            projectArray = getResources().getStringArray(R.array.question_tag_array_project);
        }
        initRelativeLayout(llProject, projectArray);

        String question_tag_title_life = getString(R.string.question_tag_title_life);
        lifeArray = UtilStr.getCateArray(tagObj, question_tag_title_life);
        if (lifeArray.length == 0) {
            lifeArray = getResources().getStringArray(R.array.question_tag_array_life);
        }
        initRelativeLayout(llLife, lifeArray);

        String question_tag_title_process = getString(R.string.question_tag_title_process);
        processArray = UtilStr.getCateArray(tagObj, question_tag_title_process);
        if (processArray.length == 0) {
            LogUtil.d("debug", "processArray length: " + 0);
            processArray = getResources().getStringArray(R.array.question_tag_array_process);
        }
        initRelativeLayout(llProcess, processArray);

    }


    // Lays the tags out in rows of three, the remainder in a final row
    private void initRelativeLayout(LinearLayout rl, String[] tags) {

        // Example: 7 tags give 7 / 3 = 2 full rows holding indexes 0 to 5, and 7 % 3 = 1 tag
        // (index 6) in the last row. When the count is a multiple of three, the last row is still
        // added, but empty.
        for (int i = 0; i < tags.length / 3; i++) {
            LinearLayout linearLayout = getLinearLayout();
            for (int j = 0; j < 3; j++) {
                TextView textView = getTagTV(tags[i * 3 + j]);
                linearLayout.addView(textView);
            }
            rl.addView(linearLayout);
        }

        LinearLayout linearLayoutLast = getLinearLayout();
        for (int i = 0; i < tags.length % 3; i++) {
            TextView textView = getTagTV(tags[tags.length / 3 * 3 + i]);
            linearLayoutLast.addView(textView);

        }
        rl.addView(linearLayoutLast);

    }

    // Long tags are shown shortened; tags saved earlier start out selected
    private TextView getTagTV(String tag) {
        TextView tv = getTextView();
        // A tag longer than six characters shows its first four characters plus "...". This
        // shortened text is what later gets selected, saved and passed on.
        if (tag.length() > 6) {
            LogUtil.d("debug", "tag: " + tag);
            tv.setText(tag.substring(0, 4) + "...");
        } else {
            tv.setText(tag);
        }
        // A saved text matches a tag either exactly or, when both are longer than six characters,
        // by their first four characters. The second test is needed because saved texts may be the
        // shortened "xxxx..." form, which is seven characters long.
        for (int k = 0; strs != null && k < strs.length; k++) {
            if (strs[k].equals(tag)) {
                changeState(tv);
            }
            if (strs[k].length() > 6 && tag.length() > 6) {
                if (strs[k].substring(0, 4).equals(tag.substring(0, 4))) {
                    changeState(tv);
                }
            }

        }
        return tv;
    }

    private LinearLayout getLinearLayout() {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lpRL =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // Rows fill the parent width with 5-pixel margins and are forced left-to-right on API 17
        // and later.
        lpRL.setMargins(5, 5, 5, 5);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            lpRL.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        linearLayout.setLayoutParams(lpRL);
        return linearLayout;
    }


    private TextView getTextView() {

        // Each cell has a 10-pixel margin on each side, so 20 pixels per cell and 60 per row are
        // subtracted before dividing by three. For example, a width of 1080 gives (1080 - 60) / 3
        // = 340. The height is 36 scaled by screen density, so a density of 3.0 gives 108.
        LinearLayout.LayoutParams lpText =
                new LinearLayout.LayoutParams(
                        (AppConfig.screenWidth - 20 * 3) / 3,
                        (int) (36.0 * AppConfig.screenDensity)
                );
        lpText.setMargins(10, 10, 10, 10);
        TextView tv = (TextView) getLayoutInflater().inflate(R.layout.tvtemplate,
                null);
        tv.setLayoutParams(lpText);
        return tv;
    }

    // At most TOTAL tags are selected; when full, the last selected one is replaced
    public void onClick(View view) {
        TextView currentTxt = (TextView) view;

        // Below the cap, a click just toggles the tag. At the cap, clicking a selected tag
        // deselects it. Any other click evicts the last pick and selects the new one: with A, B, C
        // selected, clicking D leaves A, B, D.
        if (list.size() < TOTAL) {
            changeState(currentTxt);
        } else if (list.size() == TOTAL) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getText().toString().equals(currentTxt.getText().toString())) {
                    currentTxt.setTextColor(oldColors);
                    currentTxt.setBackgroundResource(R.drawable.shape_tag_bkg_default);
                    list.remove(i);
                    break;
                }
            }
            // Still at the cap here means no matching text was found above, so the clicked tag was
            // unselected.
            if (list.size() == TOTAL) {
                TextView oldTextView = list.get(TOTAL - 1);
                oldTextView.setTextColor(oldColors);
                oldTextView.setBackgroundResource(R.drawable.shape_tag_bkg_default);
                list.remove(TOTAL - 1);
                changeState(currentTxt);
            }
        }
        refreshTagView();
    }

    /**
     * Fills the slots in pick order and clears any slot beyond the list size.
     */
    private void refreshTagView() {

        TextView[] tvs = {tvTag1, tvTag2, tvTag3};

        for (int i = 0; i < tvs.length; i++) {
            if (list.size() > i) {
                String tagText = getListTagText(i);
                tvs[i].setText(tagText);
            } else {
                tvs[i].setText("");
            }
        }

    }

    private void saveTags() {
        // Each text is followed by a comma, so picks a and b give "a,b,", and an empty selection
        // stores "".
        String allTargetNations = "";
        for (int i = 0; i < list.size(); i++) {
            allTargetNations += list.get(i).getText().toString() + ",";
        }
        AgSP.putStringToSP(context, localPrefKey, allTargetNations);
    }

    private void readTags() {
        String getTag = AgSP.getStringFromSP(this, localPrefKey, "");
        // split drops trailing empty strings, so "a,b," gives two entries. A stored "" gives one
        // empty entry, which sets the first slot to "".
        strs = getTag.split(",");
        TextView[] tvs = {tvTag1, tvTag2, tvTag3};

        for (int i = 0; strs != null && i < strs.length; i++) {
            // Only the first three saved texts are shown in the slots.
            if (i < 3) {
                tvs[i].setText(strs[i]);
            }
        }
    }

    /**
     * Searches zone, project, life, then process, and the first category with a match wins. Each
     * hit calls the lookup twice.
     */
    private String getListTagText(int i) {
        String tagString = "";
        if (!getListTagTextFromArray(i, zoneArray).isEmpty()) {
            tagString = getListTagTextFromArray(i, zoneArray);
        } else if (!getListTagTextFromArray(i, projectArray).isEmpty()) {
            tagString = getListTagTextFromArray(i, projectArray);
        } else if (!getListTagTextFromArray(i, lifeArray).isEmpty()) {
            tagString = getListTagTextFromArray(i, lifeArray);
        } else if (!getListTagTextFromArray(i, processArray).isEmpty()) {
            tagString = getListTagTextFromArray(i, processArray);
        }
        return tagString;
    }

    /**
     * Returns the matching entry when the tag's text equals it exactly. Otherwise, when both
     * strings are longer than six characters and share their first four, it returns the shortened
     * form. It returns "" when nothing matches.
     */
    private String getListTagTextFromArray(int i, String[] array) {
        for (int k = 0; k < array.length; k++) {
            String oriTagString = list.get(i).getText().toString();
            if (oriTagString.equals(array[k])) return array[k];
            if (oriTagString.length() > 6 && array[k].length() > 6) {
                if (oriTagString.substring(0, 4).equals(array[k].substring(0, 4))) {
                    return oriTagString.substring(0, 4) + "...";
                }
            }
        }
        return "";
    }

    // Toggles a tag between selected and unselected
    private void changeState(TextView tv) {
        // Selection state is read from the text colour, so anything else that sets this blue
        // colour would count as selected. Deselecting removes only the first list entry with the
        // same text.
        if (tv.getCurrentTextColor() == getResources().getColor(R.color.btn_bkg_default_blue)) {
            tv.setTextColor(oldColors);
            tv.setBackgroundResource(R.drawable.shape_tag_bkg_default);

            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).getText().toString().equals(tv.getText().toString())) {
                    list.remove(i);
                    return;
                }
            }

        } else {
            // Selecting appends, so the newest pick goes to the end of the list, which is the slot
            // onClick evicts.
            tv.setTextColor(getResources().getColor(R.color.btn_bkg_default_blue));
            tv.setBackgroundResource(R.drawable.shape_tag_bkg_selected);
            list.add(tv);
        }
    }

    private void initActionbar(final Context mContext, String leftTitle, String rightTitle) {
        ActionBar ab = UtilUI.initActionBar(this, R.layout.action_bar_right);
        if (ab != null) {
            TextView tv = (TextView) ab.getCustomView().findViewById(R.id.tv_actionbar_left);
            ImageButton ibBack = (ImageButton) ab.getCustomView().findViewById(R.id.ib_back);
            TextView btnRight = (TextView) ab.getCustomView().findViewById(R.id.tv_actionbar_right);
            tv.setText(leftTitle);
            btnRight.setText(rightTitle);
            ibBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back icon takes the same path as the system back key, so the selection
                    // is saved there too.
                    AtTag.this.onBackPressed();
                }
            });

            btnRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Saves first, then opens AtAsk only when previousAct equals "AtAsk" and
                    // AtMain otherwise. The selected texts are sent under the same extra key this
                    // activity reads.
                    saveTags();
                    Intent intent;
                    if (previousAct.equals("AtAsk")) {
                        intent = new Intent(mContext, AtAsk.class);
                    } else {
                        intent = new Intent(mContext, AtMain.class);
                    }
                    String[] allTag = new String[list.size()];
                    for (int i = 0; i < list.size(); i++) {
                        allTag[i] = list.get(i).getText().toString();
                    }
                    intent.putExtra("com.albetix.albetix.intent_extra_key", allTag);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                    finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The selection is saved after the superclass back handling, so leaving by back still
        // keeps the picks.
        saveTags();
        finish();
        overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);

    }
}
