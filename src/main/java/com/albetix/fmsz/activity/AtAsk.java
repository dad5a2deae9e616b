/*
 * Collects a question title, a description and up to three tags, then posts them to the Q&A
 * endpoint for a logged-in user. Tags come back from the tag picker through onNewIntent, which
 * stores their values in the labels array. The right action-bar button validates the input, joins
 * the labels and sends the request with the user id from preferences. Users who are not logged in
 * go to the login screen instead, and a successful post closes the screen.
 */
package com.albetix.fmsz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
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

import java.util.List;

/**
 * 问问题
 */
public class AtAsk extends Activity {
	
	/**
	 * Tag values sent with the question, one slot per tag; an empty string means no tag, and the
	 * request always carries three comma-separated slots.
	 */
	private String[] labels = new String[3];
	private EditText etTile;
	private EditText etContent;
	
	private Activity activity;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_at_ask);
		
		context = this;
		activity = this;
		
		for (int i = 0; i < labels.length; i++) {
			labels[i] = "";
		}
		
		etTile = (EditText) findViewById(R.id.et_question_title);
		etContent = (EditText) findViewById(R.id.et_question_describe);
		
		initActionbar(this, getString(R.string.question_actionbar_title_right), getString(R.string.ok));
	}
	
	/**
	 * 处理标签数据
	 * @param intent
	 */
	private void initTags(Intent intent) {
		// A null array, such as an intent without the extra, leaves the shown tags and the labels
		// unchanged.
		String[] tags = intent.getStringArrayExtra("com.albetix.albetix.intent_extra_key");
		if (tags != null) {
			((TextView)findViewById(R.id.tv_question_tag)).setText(getText(tags));
			
			String json = AgSP.getStringFromSP(this, "key_qa_tag_json", "");
			List<ObjTag> listObjTag = UtilStr.getObjTagList(json);
			
			// Slots are reset first so tags from an earlier pick do not survive a shorter new
			// pick.
			for (int i = 0; i < labels.length; i++) {
				labels[i] = "";
			}
			
			for (int i = 0; i < tags.length; i++) {
				// Each display name is mapped to its value through the tag list cached as JSON in
				// preferences.
				labels[i] = UtilStr.getTagValue(listObjTag, tags[i]);
			}
		}
	}
	
	/**
	 * 将数组转成字符串
	 * @param tags
	 * @return 以两个空格分隔的标签
	 */
	private String getText(String[] tags) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < tags.length; i++) {
			// Every tag, the last included, is followed by two spaces, so ["A","B"] becomes "A  B
			// ".
			sb.append(tags[i]).append("  ");
		}
		return sb.toString();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		initTags(intent);
	}
	
	private void initActionbar(Context mContext, String leftTitle, String rightTitle) {
		TextView tv = (TextView)findViewById(R.id.tv_actionbar_left);
		ImageButton imageButton = (ImageButton)findViewById(R.id.ib_back);		
		TextView btnRight = (TextView) findViewById(R.id.tv_actionbar_right);
		
		tv.setText(leftTitle);
		btnRight.setText(rightTitle);
		
		imageButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btnRight.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// The preference flag decides login: when it is false the form is not checked at
				// all and the login screen opens.
				if (AgSP.getBooleanFromSP(context, "\u0192", false)) {
					String contents = "";
					
					// Checks run in a fixed order and only the first failure is shown: an empty
					// title, an empty description, then a title or description under five
					// characters. A four-letter title such as "abcd" shows the title-length
					// message.
					if (etTile == null || etTile.getText() == null || etTile.getText().toString().isEmpty()) {
						Toast.makeText(mContext, R.string._question_title, Toast.LENGTH_SHORT).show();
					} else if (etContent == null || etContent.getText() == null || etContent.getText().toString().isEmpty()) {
						Toast.makeText(mContext, R.string._question_describe, Toast.LENGTH_SHORT).show();
					} else if (etTile.getText().toString().length() < 5) {
						Toast.makeText(mContext, R.string._question_title_length, Toast.LENGTH_SHORT).show();
					} else if (etContent.getText().toString().length() < 5) {
						Toast.makeText(mContext, R.string._question_describe_length, Toast.LENGTH_SHORT).show();
					}	
					else {
						String title = etTile.getText().toString();
						String content = etContent.getText().toString();
						
						// Joining with no separator gives an empty string only when every slot is
						// empty, so at least one tag must be picked.
						if (!TextUtils.join("", labels).isEmpty()) {								
							for (int i = 0; i < labels.length - 1; i++) {
								contents += labels[i] + ",";
							}
							// For labels {"a", "", "c"} the loop builds "a,," and this line adds
							// the last slot, giving "a,,c".
							contents = contents + labels[labels.length - 1];

							String userJson = AgSP.getStringFromSP(mContext,
									"key_user_info_json", "");
							String id = UtilStr.getUserInfoFromJson(userJson,
									"id");
							
							String[] datas = { AppConfig.URL_QA_ASK, title,
									content, contents, id};
							
							try {
								// The endpoint is passed as the first element alongside the title,
								// content, tags and user id; any exception from building or
								// starting the request is only logged.
								final String params = UtilStr.getPostString(mContext, datas);					
								new STaskNetUserAct(activity, new STaskNetListener() {
									// Failure is ignored here, so the screen stays open with the
									// entered text.
									@Override
									public void onTaskFailed(String s) {}
									
									@Override
									public void onTaskCompleted(String data) {										
										Toast.makeText(context, getString(R.string.ask_succeed), Toast.LENGTH_SHORT).show();
										finish();
										overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
									}
								}).execute(AppConfig.URL_QA_ASK, params);
							} catch (Exception e) {
								LogUtil.d("debug", e.toString());
							}								
						} else {
							Toast.makeText(activity, R.string.question_tag_remind, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					UtilUI.startAtLogin(activity, "AtAsk");	
				}
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_question_tag:
			Intent intent = new Intent(context, AtTag.class);
			intent.putExtra("com.albetix.albetix.intent_extra_key", "AtAsk");
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_from_left);
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();	
		finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
	}
}
