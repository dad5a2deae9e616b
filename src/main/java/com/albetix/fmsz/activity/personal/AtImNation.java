/*
 * Lets the user pick up to three target countries from a grid of tag views and sends that choice,
 * with the rest of the cached profile, to the server. onCreate first loads the saved nations into
 * strs and the three summary views. It then builds the grid, three tags per row, and preselects
 * any tag whose text is in strs. Tapping a tag changes the shared list of selected views, and
 * refreshTagView copies that list into the summary views. The action bar's right button reads
 * those summary views, posts the profile update, and caches the nations only if the post succeeds.
 */
package com.albetix.fmsz.activity.personal;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUserAct;
import com.albetix.fmsz.obj.ObjTag;
import com.albetix.fmsz.utils.AgSP;
import com.albetix.fmsz.utils.LogUtil;
import com.albetix.fmsz.utils.UtilStr;
import com.albetix.fmsz.utils.UtilUI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class AtImNation extends Activity {

	private Context context;
	/**
	 * Caps how many tags can be selected and also sets the tag width in getTextView;
	 * initRelativeLayout uses its own literal 3 for the column count.
	 */
	private final int TOTAL = 3;
	TextView tvTag1, tvTag2, tvTag3;
	LinearLayout llZone;
	String[] zoneArray;
	/**
	 * Selected tag views in the order they were picked; refreshTagView shows the first three of
	 * them in tvTag1..tvTag3.
	 */
	List<TextView> list = new ArrayList<TextView>();
	/**
	 * Nations saved earlier, loaded by readTags; getTagTV compares each new tag against them so it
	 * can preselect it.
	 */
	private String[] strs;
	Activity activity;
	/**
	 * Unselected text colors taken from the tv_tag_selected view; they are used to restore a tag
	 * when it is deselected.
	 */
	ColorStateList oldColors;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_im_nation);
		tvTag1 = (TextView) findViewById(R.id.tv_tag_1);
		tvTag2 = (TextView) findViewById(R.id.tv_tag_2);
		tvTag3 = (TextView) findViewById(R.id.tv_tag_3);
		TextView tvColor = (TextView) findViewById(R.id.tv_tag_selected);
		oldColors = tvColor.getTextColors();
		initActionbar(getString(R.string.user_immigrate_country),
				getString(R.string.finish));
		context = this;
		activity = this;
		// Must run before initRelativeLayout, because getTagTV reads strs while it builds the
		// grid.
		readTags();
		llZone = (LinearLayout) findViewById(R.id.ll_zone);
		String tagJson = AgSP.getStringFromSP(this, "key_qa_tag_json",
				"");
		// Takes the zone category from the cached tag JSON and falls back to the bundled country
		// array when that category is empty.
		List<ObjTag> listObjTag = UtilStr.getObjTagList(tagJson);
		zoneArray = UtilStr.getCateArray(listObjTag,
				getString(R.string.question_tag_title_zone));
		if(zoneArray.length == 0){
			zoneArray = getResources().getStringArray(
					R.array.question_tag_array_country);
		}
		initRelativeLayout(llZone, zoneArray);
	}

	private void initRelativeLayout(LinearLayout rl, String[] tags) {
		// With 7 tags, 7/3 = 2 full rows use indices 0–5, and the leftover row below holds index
		// 6. When the count is a multiple of 3, an empty row is still added.
		for (int i = 0; i < tags.length / 3; i++) {
			LinearLayout linearLayout = getLinearLayout();

			for (int j = 0; j < 3; j++) {
				TextView tv = getTagTV(tags[i * 3 + j]);

				linearLayout.addView(tv);
			}
			rl.addView(linearLayout);
		}
		// last row holds the tags left over after the full rows of three
		LinearLayout linearLayout = getLinearLayout();
		for (int i = 0; i < tags.length % 3; i++) {
			TextView tv = getTagTV(tags[tags.length / 3 * 3 + i]);
			linearLayout.addView(tv);
		}
		rl.addView(linearLayout);
	}

	private TextView getTagTV(String text) {
		TextView tv = getTextView();
		tv.setText(text);
		// Each match calls changeState, which toggles the tag. A nation listed twice in strs
		// therefore ends up deselected. Preselection does not check TOTAL and does not call
		// refreshTagView.
		for (int k = 0; strs != null && k < strs.length; k++) {
			if(strs[k].equals(text)){
				changeState(tv);
			}
		}
		return tv;
	}

	private TextView getTextView() {
		// On a 1080 px screen each tag is (1080−60)/3 = 340 px wide, plus 10 px margins on each
		// side, which makes 360 px. Three tags fill 1080 px, so the 60 covers the six side
		// margins. The height is 36 dp, which is 108 px at density 3.
		LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
				(AppConfig.screenWidth - 60) / TOTAL, (int) (36 * AppConfig.screenDensity));
		lpText.setMargins(10, 10, 10, 10);
		TextView tv = (TextView) getLayoutInflater().inflate(
				R.layout.tvtemplate, null);
		tv.setHorizontallyScrolling(true);
		tv.setLayoutParams(lpText);
		return tv;
	}

	private LinearLayout getLinearLayout() {
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams lpRL = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpRL.setMargins(5, 5, 5, 5);
		// setLayoutDirection exists only from API 17. Forcing left-to-right keeps the tags in grid
		// order under right-to-left locales.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
			lpRL.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}
		linearLayout.setLayoutParams(lpRL);
		return linearLayout;
	}

	private void initActionbar(String leftTitle, String rightTitle) {
		final ActionBar actionBar = UtilUI.initActionBar(this,
				R.layout.action_bar_right);
		if (actionBar != null) {
			TextView tv = (TextView) actionBar.getCustomView().findViewById(
					R.id.tv_actionbar_left);
			ImageButton imageButton = (ImageButton) actionBar.getCustomView()
					.findViewById(R.id.ib_back);
			TextView btnRight = (TextView) actionBar.getCustomView()
					.findViewById(R.id.tv_actionbar_right);
			tv.setText(leftTitle);
			btnRight.setText(rightTitle);
			imageButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});

			// Submits the profile. Every profile field is read back from shared preferences, so
			// the update resends the whole profile and not just the nations.
			btnRight.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String jsonInfo = AgSP.getStringFromSP(context,
							"key_user_info_json", "");
					LogUtil.d("debug", "jsonInfo: " + jsonInfo);
					String id = UtilStr.getUserInfoFromJson(jsonInfo, "id");
					String username = AgSP.getStringFromSP(context,
							" key_user_name", "");
					String motto = AgSP.getStringFromSP(context,
							" key_user_motto", "");
					String introduction = AgSP.getStringFromSP(context,
							" key_user_introduction", "");
					String hobby = AgSP.getStringFromSP(context,
							" key_user_hobby", "");
					String im_state = AgSP.getStringFromSP(context,
							" key_user_status", "");
					String im_nation = AgSP.getStringFromSP(context,
							" key_user_nation", "");
					LogUtil.d("debug", "imState: " + im_state);
					try {
						saveTags();
						String encodeType = "UTF-8";
						String allNations = "";
						// Replaces the stored nation value with an empty string, so only the
						// current on-screen selection is sent.
						im_nation = URLEncoder.encode("", encodeType);
						TextView[] tvs = new TextView[]{
								tvTag1,tvTag2,tvTag3
						};
						List<TextView> resList = new ArrayList<TextView>();
						// Skips summary views that refreshTagView left blank, so only chosen
						// nations are passed to UtilStr.getNations.
						for (int i = 0; i < tvs.length; i++) {
							if(!tvs[i].getText().toString().isEmpty()){
								LogUtil.d("debug", i +": " + tvs[i].getText().toString());
								resList.add(tvs[i]);
							}
						}
						List<String> res = UtilStr.getNations(context, resList);
						// For res [A, B] this builds "im_nation[]=A&im_nation[]=B". When res is
						// empty, im_nation stays empty and postStr ends with a trailing "&".
						if (res.size() > 1) {
							for (int i = 0; i < res.size()-1; i++) {
								LogUtil.d("debug", res.get(i));
								im_nation += "im_nation[]=" + URLEncoder.encode(res.get(i), encodeType)
										+ "&";
							}
							im_nation += "im_nation[]="
									+ URLEncoder.encode(res.get(res.size()-1),
											encodeType);
						} else if (res.size() == 1) {
							im_nation += "im_nation[]="
									+ URLEncoder.encode(res.get(0), encodeType);
						}
						// Builds the comma-terminated cache value, for example "A,B,". It is
						// written to preferences only in onTaskCompleted.
						for(int i = 0; i<res.size(); i++){
							allNations += res.get(i) +",";
						}
						// Form-encoded body in which every value is URL-encoded as UTF-8.
						String postStr = "id="
								+ URLEncoder.encode(id, encodeType) + "&"
								+ "username="
								+ URLEncoder.encode(username, encodeType)
								+ "&" + "motto="
								+ URLEncoder.encode(motto, encodeType) + "&"
								+ "indroduction="
								+ URLEncoder.encode(introduction, encodeType)
								+ "&" + "hobby="
								+ URLEncoder.encode(hobby, encodeType) + "&"
								+ "im_state="
								+ URLEncoder.encode(im_state, encodeType) + "&"
								+ im_nation;
						LogUtil.d("debug", postStr);
						final String sNations = allNations;
						// Sends the URL and the body. On success it shows a toast, caches the
						// nations and leaves the screen. On failure it only shows a toast, so the
						// selection stays on screen for another try.
						new STaskNetUserAct(activity, new STaskNetListener() {

							@Override
							public void onTaskCompleted(String res) {
								Toast.makeText(activity,
										R.string.person_info_succeed,
										Toast.LENGTH_SHORT).show();
								LogUtil.d("debug", "onTaskCompleted: " + res);
								AgSP.putStringToSP(context,
										" key_user_nation", sNations);
								onBackPressed();
							}

							@Override
							public void onTaskFailed(String res) {
								Toast.makeText(activity,
										R.string.person_info_failed,
										Toast.LENGTH_SHORT).show();
								LogUtil.d("debug", "onTaskFailed: " + res);
							}
						}).execute(new String[] {
								AppConfig.URL_PERSON_INFO_UPDATE, postStr });
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			});
		}

	}

	private void saveTags() {
		String allTargetNations = "";
		for (int i = 0; i < list.size(); i++) {
			allTargetNations += list.get(i).getText().toString() + ",";
		}
	}

	/**
	 * Only the first three saved nations go into the summary views; any further entries are only
	 * logged.
	 */
	private void readTags() {
		strs = UtilStr.getAllNations(this);
		TextView[] tvs = new TextView[] { tvTag1, tvTag2, tvTag3 };
		for (int i = 0; strs != null && i < strs.length; i++) {
			if (i < 3) {
				tvs[i].setText(strs[i]);
			}
			LogUtil.d("debugAtImNation", strs[i]);
		}
	}

	/**
	 * Below the cap, the tap toggles the tag. At the cap, tapping a selected tag deselects it.
	 * Tapping any other tag evicts the last selected one and selects the tapped one: with [A,B,C],
	 * tapping D gives [A,B,D], while tapping B gives [A,C].
	 */
	public void onClick(View view) {
		TextView tv = (TextView) view;
		if (list.size() < TOTAL) {
			changeState(tv);
		} else if (list.size() == TOTAL) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getText().toString()
						.equals(tv.getText().toString())) {
					tv.setTextColor(oldColors);
					tv.setBackgroundResource(R.drawable.shape_tag_bkg_default);
					list.remove(i);
					break;
				}
			}
			if (list.size() == TOTAL) {
				TextView temp = list.get(TOTAL - 1);
				temp.setTextColor(oldColors);
				temp.setBackgroundResource(R.drawable.shape_tag_bkg_default);
				list.remove(TOTAL - 1);
				changeState(tv);
			}
		}
		refreshTagView();
	}

	/**
	 * Selection state is read from the text color: blue means selected. Deselecting removes the
	 * first list entry with the same text, so the match is by text rather than by view identity.
	 */
	private void changeState(TextView textView) {
		if (textView.getCurrentTextColor() == getResources().getColor(
				R.color.btn_bkg_default_blue)) {
			textView.setTextColor(oldColors);
			textView.setBackgroundResource(R.drawable.shape_tag_bkg_default);
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).getText().toString()
						.equals(textView.getText().toString())) {
					list.remove(i);
					break;
				}
			}
		} else {
			textView.setTextColor(getResources().getColor(
					R.color.btn_bkg_default_blue));
			textView.setBackgroundResource(R.drawable.shape_tag_bkg_selected);
			list.add(textView);
		}
	}

	/**
	 * Summary slot i shows list entry i, or is cleared when fewer than i+1 tags are selected.
	 */
	private void refreshTagView() {
		TextView[] tvs = new TextView[] { tvTag1, tvTag2, tvTag3 };
		for (int i = 0; i < tvs.length; i++) {
			if (list.size() > i) {
				tvs[i].setText(list.get(i).getText().toString());
			} else {
				tvs[i].setText("");
			}
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed already finishes the activity; the explicit finish and the reverse
		// slide animation follow it.
		super.onBackPressed();
		saveTags();
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}

}
