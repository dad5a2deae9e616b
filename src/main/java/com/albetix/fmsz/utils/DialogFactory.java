/*
 * Builds the app's dialogs and a consultation popup: message dialogs with OK and Cancel, a
 * borderless progress dialog, call dialogs, a one-field profile editor and a single-choice status
 * picker. The editor and the picker write the changed value to AgSP and post the whole profile
 * through STaskNetUserAct. The static dialog helpers are independent of each other, but the popup
 * path keeps state. The constructor stores the activity in the static mActivity, initPopUpWindow
 * builds the static pop and contentView, initLisstener wires the button and the dismiss handling,
 * and showPopWindow toggles the popup while dimming the activity window. Because these fields are
 * static, every instance works with the activity of the most recently constructed one.
 */
package com.albetix.fmsz.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.albetix.fmsz.AppConfig;
import com.albetix.fmsz.R;
import com.albetix.fmsz.activity.AtOnlineConsult;
import com.albetix.fmsz.activity.AtQAComment;
import com.albetix.fmsz.activity.AtReservation;
import com.albetix.fmsz.activity.AtWebView;
import com.albetix.fmsz.category.AtQA;
import com.albetix.fmsz.listener.STaskNetListener;
import com.albetix.fmsz.net.STaskNetUserAct;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class DialogFactory {

    /**
     * Static, so each new DialogFactory replaces it for all instances; myTelDialogInstance and the
     * popup listeners read it, so a DialogFactory must be constructed before they run.
     */
    public static Activity mActivity;
    /**
     * View the popup is centred on; touches on it close an open popup.
     */
    public final View mView;
    /**
     * Button whose clicks create the popup if needed and toggle it.
     */
    public final ImageButton imagebutton;

    public DialogFactory(Activity activity, View view, ImageButton imagebutton) {
        mActivity = activity;
        mView = view;
        this.imagebutton = imagebutton;
    }

    /**
     * The title is not used; returns the untitled progress dialog built by the Activity overload
     * of dialogInstance.
     */
    public static Dialog getInstance(Activity activity, String title) {
        return dialogInstance(activity);
    }

    /**
     * Overload resolution picks the Activity version of dialogInstance because activity is
     * declared as Activity.
     */
    public static Dialog getInstance(Activity activity, String title, String str) {
        return dialogInstance(activity, title, str);
    }

    public static Dialog getInstance(Context context, String title, String str) {
        return dialogInstance(context, title, str);
    }

    /**
     * Both buttons only dismiss, so the dialog just displays the message; the caller must show it.
     */
    private static Dialog dialogInstance(Context context, String title, final String str) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(str);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * 打电话的dialog
     */
    public static Dialog telDialogInstance(final Context context, String title, final String tel) {
        // The tel string is shown as the message and parsed as the call URI, so it must already
        // carry the tel: scheme; ACTION_CALL dials without a confirmation screen and needs the
        // call-phone permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(tel);
        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                context.startActivity(new Intent(Intent.ACTION_CALL, Uri
                        .parse(tel)));
            }
        });
        builder.setNegativeButton(context.getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });
        return builder.create();
    }

    /**
     * 客服电话Dialog
     */
    public static Dialog myTelDialogInstance(final Context context, String title, final String tel) {

        // Builds from the static mActivity rather than the context argument, and OK dials the
        // fixed number in the code whatever tel holds.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title);
        builder.setMessage(tel);
        builder.setPositiveButton(mActivity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.startActivity(new Intent(Intent.ACTION_CALL, Uri
                        .parse("tel:" + "4000000000")));
            }
        });
        builder.setNegativeButton(mActivity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    private static Dialog dialogInstance(final Activity activity, String title, final String str) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(title);
        builder.setMessage(str);
        builder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(activity.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }

    /**
     * 加载进度dialog
     */
    private static Dialog dialogInstance(Context context) {
        // The title is removed and outside touches are ignored so the progress layout stands
        // alone; the transparent window background leaves only the layout's own drawing visible.
        Dialog dialog = new Dialog(context);
        // requestWindowFeature must come before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * Same progress dialog as the Context overload; this one is chosen when the argument's static
     * type is Activity.
     */
    private static Dialog dialogInstance(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_progress);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        return dialog;
    }

    /**
     * 修改移民状态的dialog
     */
    public static AlertDialog imStatusDialog(final Activity context, final STaskNetListener sTaskNetListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // One-element array so the anonymous listeners below can update the chosen index.
        final int[] imStatusIdx = new int[1];
        // The stored status is matched against AppConfig.imState; with no match, including the
        // empty default, idx stays 0. Example: a stored value equal to imState[2] preselects item
        // 2.
        String status = AgSP.getStringFromSP(context, " key_user_status", "");
        int idx = 0;
        for (int i = 0; i < AppConfig.imState.length; i++) {
            if (status.equals(AppConfig.imState[i])) {
                idx = i;
                break;
            }
        }
        imStatusIdx[0] = idx;
        // The labels come from the string array and the saved values from AppConfig.imState, and
        // the two are matched by position.
        builder.setSingleChoiceItems(context.getResources().getStringArray(R.array.array_imigrate_status), idx, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.d("debug", "which is: " + which);
                // Only records the choice; nothing is sent until OK is pressed.
                imStatusIdx[0] = which;
            }
        });

        builder.setNegativeButton(context.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });

        builder.setPositiveButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Rebuilds the full profile from stored values because the update request carries
                // every field, and only the status is replaced.
                String jsonInfo = AgSP.getStringFromSP(context, "key_user_info_json", "");
                LogUtil.d("debug", "jsonInfo: " + jsonInfo);
                String id = UtilStr.getUserInfoFromJson(jsonInfo, "id");
                // These key names begin with a space; reads and writes must use exactly the same
                // spelling to reach the same entry.
                String username = AgSP.getStringFromSP(context, " key_user_name", "");
                String motto = AgSP.getStringFromSP(context, " key_user_motto", "");
                String introduction = AgSP.getStringFromSP(context, " key_user_introduction", "");
                String hobby = AgSP.getStringFromSP(context, " key_user_hobby", "");
                String im_state = AgSP.getStringFromSP(context, " key_user_status", "");
                String im_nation = AgSP.getStringFromSP(context, " key_user_nation", "");
                // Covers a label array longer than imState: a choice outside its range falls back
                // to imState[0].
                if (imStatusIdx[0] < AppConfig.imState.length) {
                    im_state = AppConfig.imState[imStatusIdx[0]];
                } else {
                    im_state = AppConfig.imState[0];
                }

                // The field order matches the update calls in personInfoDialog: URL, id, name,
                // motto, introduction, hobby, status, nation.
                String postStr = UtilStr.getPostString(context, new String[]{AppConfig.URL_PERSON_INFO_UPDATE, id, username, motto, introduction, hobby, im_state, im_nation});
                // The new status is stored before the request starts, independently of its
                // outcome.
                AgSP.putStringToSP(context, " key_user_status", im_state);
                STaskNetUserAct task = new STaskNetUserAct(context, sTaskNetListener);
                task.execute(AppConfig.URL_PERSON_INFO_UPDATE, postStr);

            }
        });

        return builder.create();
    }

    /**
     * 显示询问是否放弃编辑的dialog
     */
    public static void showDialog(final Activity activity, final ArrayList list1, final ArrayList list2) {
        // Asks whether to abandon editing; the dialog is built and shown at once.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("").setMessage("是否确定放弃编辑？").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The lists are cleared only when both are non-null.
                        if ((list1 != null) && (list2 != null)) {
                            list2.clear();
                            list1.clear();
                        }
                        dialog.dismiss();
                        // The slide transition is requested right after finish so it applies to
                        // this exit.
                        activity.finish();
                        activity.overridePendingTransition(R.anim.in_from_left, R.anim.out_from_right);
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * Static popup shared by all instances; initPopUpWindow creates it and showPopWindow toggles
     * it.
     */
    public static PopupWindow pop;
    /**
     * Popup layout, kept so showPopWindow can animate it before showing.
     */
    public static View contentView;

    public void initPopUpWindow(final String consultUrl) {

        // Inflated against mActivity with no parent; the three rows share one click listener.
        contentView = View.inflate(mActivity, R.layout.pop_select_for_qa, null);

        LinearLayout tv_phone_consult = (LinearLayout) contentView.findViewById(R.id.tv_phone_consult);
        LinearLayout tv_online_consult = (LinearLayout) contentView.findViewById(R.id.tv_online_consult);
        LinearLayout tv_order_consult = (LinearLayout) contentView.findViewById(R.id.tv_order_consult);
        // 监听 视图中的 点击事件
        View.OnClickListener listener = new View.OnClickListener() {

            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tv_phone_consult:
                        // The phone row shows the customer-service call dialog, which depends on
                        // mActivity being set.
                        Dialog telDialog = myTelDialogInstance(mActivity, mActivity.getString(R.string.tel_remind), "400-000-0000");
                        if (telDialog != null) telDialog.show();
                        break;
                    case R.id.tv_online_consult:
                        String baseUrl = "https://eco-api.meiqia.com/dist/standalone.html?eid=YOUR_MEIQIA_EID";
                        // A URL saved under url_consult_qa overrides the built-in base URL; it is
                        // passed as the first of three strings to AtOnlineConsult.
                        String consultUrl = AgSP.getStringFromSP(mActivity, "url_consult_qa", baseUrl);

                        UtilUI.startActivity(mActivity, AtOnlineConsult.class, new String[]{consultUrl,
                                "",
                                ""});
                        break;
                    case R.id.tv_order_consult:
                        // The project ID comes from the static field of whichever of the three
                        // activity types mActivity is; for any other activity the URL ends at
                        // project_id=.
                        String thisUrl = "http://m.app.example/project/reservation.html?project_id=";
                        if (mActivity instanceof AtWebView)
                            thisUrl += AtWebView.projectID;
                        else if (mActivity instanceof AtQA)
                            thisUrl += AtQA.projectID;
                        else if (mActivity instanceof AtQAComment)
                            thisUrl += AtQAComment.projectID;
                        Log.d("DialogFactory", "thisUrl:" + thisUrl);

                        UtilUI.startActivity(mActivity, AtReservation.class, new String[]{thisUrl,
                                "",
                                ""});
                        break;
                    default:
                        break;
                }
                // Every row click also closes the popup.
                pop.dismiss();
            }
        };
        tv_online_consult.setOnClickListener(listener);
        tv_phone_consult.setOnClickListener(listener);
        tv_order_consult.setOnClickListener(listener);
        // Wrap-content sizing lets the popup take the layout's own dimensions.
        pop = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        pop.setBackgroundDrawable(new BitmapDrawable());
    }

    public void initLisstener(final String consultUrl) {
        // Creates the popup on the first click if needed, then toggles it.
        imagebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pop == null)
                    initPopUpWindow(consultUrl);
                showPopWindow();
            }
        });
        // Returns true, consuming the touch, only when it closed an open popup; otherwise
        // returning false lets mView handle the touch.
        mView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean flag = false;
                // Uses pop directly, as does setOnDismissListener below, so initPopUpWindow must
                // run before initLisstener.
                if (pop.isShowing()) {
                    pop.dismiss();
                    flag = true;
                }
                return flag;
            }
        });
        // Restores full window opacity after any dismissal, undoing the 0.6 dim set in
        // showPopWindow.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
                lp.alpha = 1f;
                mActivity.getWindow().setAttributes(lp);
            }
        });
    }

    public void showPopWindow() {

        // Works as a toggle: a showing popup is closed, otherwise it is shown.
        if ((pop != null) && pop.isShowing()) {
            pop.dismiss();
        } else {
            // Scales Y from 0 to 1 around the horizontal centre and the top edge, so the content
            // unfolds downward over 300 ms; fillAfter keeps the final full size.
            ScaleAnimation scale = new ScaleAnimation(1f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.0f);
            scale.setDuration(300);
            scale.setFillAfter(true);
            contentView.setAnimation(scale);
            pop.setContentView(contentView);
            // Centred in the window that holds mView.
            pop.showAtLocation(mView, Gravity.CENTER, 0, 0);
            WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
            // Dims the activity to 60% opacity while the popup is up.
            lp.alpha = 0.6f;
            mActivity.getWindow().setAttributes(lp);
        }

    }

    /**
     * 修改个人信息
     */
    public static Dialog personInfoDialog(final Activity context, final String title, String content, final STaskNetListener sTaskNetListener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LinearLayout linearLayout = (LinearLayout) context.getLayoutInflater().inflate(R.layout.dialog_update_personinfo, null);
        builder.setView(linearLayout);
        final EditText etInfo = (EditText) linearLayout.findViewById(R.id.et_info);
        // Prefills the editor with the current value.
        etInfo.setText(content);
        String jsonInfo = AgSP.getStringFromSP(context, "key_user_info_json", "");
        LogUtil.d("debug", "jsonInfo: " + jsonInfo);
        // The other fields are read once, when the dialog is built, and the request sends these
        // snapshots.
        final String id = UtilStr.getUserInfoFromJson(jsonInfo, "id");
        final String username = AgSP.getStringFromSP(context, " key_user_name", "");
        final String motto = AgSP.getStringFromSP(context, " key_user_motto", "");
        final String introduction = AgSP.getStringFromSP(context, " key_user_introduction", "");
        final String hobby = AgSP.getStringFromSP(context, " key_user_hobby", "");
        final String im_state = AgSP.getStringFromSP(context, " key_user_status", "");
        final String im_nation = AgSP.getStringFromSP(context, " key_user_nation", "");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String postStr = "";
                String et = etInfo.getText().toString();
                LogUtil.d("debug", "update info: " + et);
                // The title is compared with the nickname, sign, introduce and hobby resources to
                // decide which of the four fields the edited text replaces, in both the request
                // and AgSP. Example: a title equal to R.string.sign puts the text in the motto
                // slot and under key_user_motto.
                if (title.equals(context.getResources().getString(R.string.nickname))) {
                    postStr = UtilStr.getPostString(context, new String[]{AppConfig.URL_PERSON_INFO_UPDATE, id, et, motto, introduction, hobby, im_state, im_nation});
                    AgSP.putStringToSP(context, " key_user_name", et);
                } else if (title.equals(context.getResources().getString(R.string.sign))) {
                    postStr = UtilStr.getPostString(context, new String[]{AppConfig.URL_PERSON_INFO_UPDATE, id, username, et, introduction, hobby, im_state, im_nation});
                    AgSP.putStringToSP(context, " key_user_motto", et);
                } else if (title.equals(context.getResources().getString(R.string.introduce))) {
                    postStr = UtilStr.getPostString(context, new String[]{AppConfig.URL_PERSON_INFO_UPDATE, id, username, motto, et, hobby, im_state, im_nation});
                    AgSP.putStringToSP(context, " key_user_introduction", et);
                } else if (title.equals(context.getResources().getString(R.string.hobby))) {
                    postStr = UtilStr.getPostString(context, new String[]{AppConfig.URL_PERSON_INFO_UPDATE, id, username, motto, introduction, et, im_state, im_nation});
                    AgSP.putStringToSP(context, " key_user_hobby", et);
                }
                // If the title matched none of the four, postStr is still the empty string when
                // the task runs.
                STaskNetUserAct task = new STaskNetUserAct(context, sTaskNetListener);
                task.execute(AppConfig.URL_PERSON_INFO_UPDATE, postStr);

            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        return builder.create();
    }
}
