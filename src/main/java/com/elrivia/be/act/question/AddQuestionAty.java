/*
 * Lets a user create or edit a questionnaire, which is a title plus an ordered list of categories,
 * each holding questions with options. The category list lives in the shared
 * BWApplication.typeMap. This screen seeds it from the edit object, copies it into its own resList
 * on every resume, and rebuilds it after each reorder or delete, so AddQuestionTypeAty can change
 * it while this screen is paused. The intent flags isEdit, isAdd and platform choose the title,
 * the top-right action and which questionnaire id is sent. Submitting turns typeMap into JSON and
 * posts it through the authorised HTTP call, and deleting calls the delete endpoint; on success
 * both open the list screen and finish, and finish clears typeMap.
 */
package com.elrivia.be.act.question;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.elrivia.be.BWApplication;
import com.elrivia.be.R;
import com.elrivia.be.act.question.adapter.MyTypeAdapter;
import com.elrivia.be.act.question.bean.QuestionBankBean;
import com.elrivia.be.act.question.bean.QuestionDetailBean;
import com.elrivia.be.act.question.bean.QuestionTypeBean;
import com.elrivia.be.base.BaseActivity;
import com.elrivia.be.di.http.CommonSubscriber;
import com.elrivia.be.di.http.HttpManager;
import com.elrivia.be.di.http.RxUtil;
import com.elrivia.be.http.BaseHttpUtils;
import com.elrivia.be.utils.ListUtils;
import com.elrivia.be.utils.StringUtil;
import com.elrivia.be.utils.ViewHub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建问卷
 */
public class AddQuestionAty extends BaseActivity implements View.OnClickListener {
    /**
     * 问卷标题
     */
    private EditText input_title;

    /**
     * 问卷类型
     */
    TextView addtype;
    /**
     * Shows the categories; it is visible only while typeMap has entries.
     */
    ListView listview;
    MyTypeAdapter myTypeAdapter;
    /**
     * Local copy of typeMap that the adapter reads; it is refilled in place, never reassigned, so
     * the adapter keeps pointing at the same list.
     */
    List<QuestionTypeBean> resList = new ArrayList<>();
    private TextView addtype1;
    private RelativeLayout line_addtype;

    /**
     * Set from the "isEdit" extra; it shows the category line, sets the "编辑问卷" title and turns the
     * right action into a questionnaire delete.
     */
    private boolean isEdit;
    private boolean isAdd;//是否是添加
    TextView right_tv;
    LinearLayout view_right;
    /**
     * Index of the category last opened for editing, the same index passed to AddQuestionTypeAty
     * as "pos".
     */
    private int curEditPos = -1;
    /**
     * When true in edit mode, the delete label is blank and tapping the right action does nothing.
     */
    private boolean platform;

    TextView sure;

    /**
     * Static handle to the live screen, set in onCreate and cleared in onDestroy only if it still
     * points at this instance, so a newer instance keeps its reference.
     */
    public static AddQuestionAty mInstance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.aty_addquestion);
        mInstance = this;
        // The flags are read before findViews because findViews ends in initData, which branches
        // on them.
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        isAdd = getIntent().getBooleanExtra("isAdd", false);
        platform = getIntent().getBooleanExtra("platform", false);

        // Must be set before findViews, since initEditData reads it through initData; it may be
        // null if the extra is absent.
        editObj = (QuestionDetailBean) getIntent().getSerializableExtra("editObj");

        findViews();

    }

    private QuestionDetailBean editObj;

    /**
     * Wires the back arrow, the category list with its move/delete/edit callbacks and the click
     * listeners, then fills the screen through initData.
     */
    private void findViews() {
        findViewById(R.id.left_iv).setVisibility(View.VISIBLE);
        ((ImageView) findViewById(R.id.left_iv)).setImageResource(R.drawable.topbar_back);
        findViewById(R.id.left_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listview = (ListView) findViewById(R.id.listview);
        sure = findViewById(R.id.sure);
        addtype1 = (TextView) findViewById(R.id.addtype1);
        line_addtype = (RelativeLayout) findViewById(R.id.line_addtype);
        // The adapter is handed resList itself, so later changes to resList appear after
        // notifyDataSetChanged.
        myTypeAdapter = new MyTypeAdapter(XHThis, resList);
        //设置类型的移动接口
        myTypeAdapter.setMoveLisitner(new MyTypeAdapter.MoveLisitner() {
            @Override
            public void moveUp(int pos) {
                // Moving the first row up only shows a toast; otherwise pos swaps with pos - 1,
                // e.g. pos 2 trades places with row 1.
                if (pos == 0) {
                    ViewHub.showToast(XHThis, "已经移到最前面了哦");
                    return;
                } else {
                    Collections.swap(resList, pos, pos - 1);//交换list中2个元素

                    // typeMap is rebuilt from resList after the swap because commit reads typeMap
                    // and derives each category's sortNo from its index there.
                    myTypeAdapter.notifyDataSetChanged();
                    //刷新所有数据
                    BWApplication.typeMap.clear();
                    BWApplication.typeMap.addAll(resList);
                }
            }

            @Override
            public void moveDown(int pos) {
                // With 3 rows, pos 2 is last, so moving it down only shows a toast; otherwise it
                // swaps with pos + 1.
                if (pos == resList.size() - 1) {
                    ViewHub.showToast(XHThis, "已经移到最后了哦");
                    return;
                } else {
                    Collections.swap(resList, pos, pos + 1);//交换list中2个元素
                    myTypeAdapter.notifyDataSetChanged();
                    //刷新所有数据
                    BWApplication.typeMap.clear();
                    BWApplication.typeMap.addAll(resList);
                }
            }

            @Override
            public void deleteProblem(int pos) {
                // Type 1 tells showDelPopWindow that pos is a row index, to be removed locally by
                // delData.
                showDelPopWindow("确定删除该分类？", pos, 1);
            }

            @Override
            public void editProblem(int pos) {
                // The editor gets the index and the bean so it can write the change back to the
                // matching typeMap entry.
                curEditPos = pos;
                //编辑问题
                startActivity(new Intent(XHThis, AddQuestionTypeAty.class).putExtra("isEdit", true).putExtra("pos", pos).putExtra("obj", resList.get(pos)));
            }
        });
        listview.setAdapter(myTypeAdapter);


        right_tv = findViewById(R.id.right_tv);
        view_right = (LinearLayout) findViewById(R.id.view_right);
        right_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));

        input_title = (EditText) findViewById(R.id.input_title);

        addtype = (TextView) findViewById(R.id.addtype);
        right_tv.setOnClickListener(this);
        view_right.setOnClickListener(this);
        addtype.setOnClickListener(this);
        addtype1.setOnClickListener(this);
        sure.setOnClickListener(this);


        // Runs last because it sets text and visibility on the views found above.
        initData();
    }


    private void initData() {

        // The isAdd check below runs afterwards and overrides the title and right_tv, so isAdd
        // wins when both flags are set.
        if (isEdit) {
            line_addtype.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.title_tv)).setText("编辑问卷");
            right_tv.setText("删除");
            right_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_black));

            initEditData();
        } else {
            line_addtype.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_tv)).setText("新建问卷");
            right_tv.setText("添加分类");
            right_tv.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        }

        if (isAdd) {
            right_tv.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.title_tv)).setText("新建问卷");
            right_tv.setText("");
            input_title.setText("");
        } else {
            right_tv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the title with the caret at its end and replaces typeMap with the edited
     * questionnaire's categories; a null editObj leaves typeMap untouched.
     */
    private void initEditData() {
        if (editObj != null) {
            input_title.setText(editObj.getQuestionnaireName());
            input_title.setSelection(input_title.getText().toString().length());
            //初始化类型
            BWApplication.typeMap.clear();
            BWApplication.typeMap.addAll(editObj.getCategories());
            if (platform) {
                right_tv.setText("");
            } else {
                right_tv.setText("删除");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any failure while dismissing the shared dialog is ignored, here and in onResume.
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            BWApplication.getInstance().dismissDialog();
        } catch (Exception e) {
        }
        //刷新问卷类型
        if (!ListUtils.isEmpty(BWApplication.typeMap)) {
            //显示类型
            addtype.setVisibility(View.GONE);
            view_right.setVisibility(View.VISIBLE);
            right_tv.setVisibility(View.VISIBLE);
            listview.setVisibility(View.VISIBLE);
            // Runs on each resume, including the return from AddQuestionTypeAty, so categories
            // added or edited there show up here.
            resList.clear();
            resList.addAll(BWApplication.typeMap);//以addAll的方式拷贝
            myTypeAdapter.notifyDataSetChanged();
        } else {
            // With no categories, only the add prompt is shown, and right_tv is hidden even if
            // initData made it visible.
            addtype.setVisibility(View.VISIBLE);
            view_right.setVisibility(View.GONE);
            right_tv.setVisibility(View.GONE);
            listview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // In edit mode the right action asks to delete the questionnaire unless platform is set;
        // in create mode it opens the category creator.
        if (id == R.id.view_right || id == R.id.right_tv) {
            if (isEdit) {
                //编辑时右上角有个删除
                if (!platform) {
                    // The questionnaire id travels in the pos slot, but the type 2 branch ignores
                    // pos and reads the id from editObj again.
                    showDelPopWindow("确定删除该问卷？", editObj.getQuestionnaireId(), 2);
                }
            } else {
                startActivity(new Intent(XHThis, AddQuestionTypeAty.class));
            }
        } else if (id == R.id.addtype || id == R.id.addtype1) {
            startActivity(new Intent(XHThis, AddQuestionTypeAty.class));
        } else if (id == R.id.sure) {
            commit();
        }
    }

    /**
     * Shows a confirmation popup; on OK, type 1 deletes the category at pos locally and type 2
     * deletes the questionnaire on the server, and any other type only closes the popup.
     */
    private void showDelPopWindow(String msg, final int pos, final int type) {
        View pView = LayoutInflater.from(this).inflate(R.layout.pop_content_sureandcancel, null);
        // The -1 values are MATCH_PARENT for width and height, and true makes the popup focusable
        // so it takes input.
        final PopupWindow popupWindow = new PopupWindow(pView, -1, -1, true);
        TextView tv_item_ok = (TextView) pView.findViewById(R.id.tv_item_ok);
        TextView tv_item_cancel = (TextView) pView.findViewById(R.id.tv_item_cancel);
        TextView tv_content = (TextView) pView.findViewById(R.id.tv_content);
        tv_content.setText(msg);
        tv_item_ok.setTextColor(ContextCompat.getColor(XHThis, R.color.text_mainblue));
        tv_item_cancel.setTextColor(Color.parseColor("#333333"));
        tv_item_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                if (type == 1) {
                    //删除分类
                    delData(pos);
                } else if (type == 2) {
                    //删除问卷
                    deleteQuestion(String.valueOf(editObj.getQuestionnaireId()));
                }
            }
        });
        tv_item_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // A non-null background together with outside-touchable lets a tap outside the content
        // dismiss the popup, which also runs the alpha reset below.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x33000000));
        popupWindow.setOutsideTouchable(true);
        try {
            pView.measure(0, 0);
        } catch (Exception e) {

        }
        // Called with 0.7 before showing and with 1 from the dismiss listener, so both dismiss
        // paths restore the value.
        backgroundAlpha(0.7f);
        popupWindow.showAtLocation((View) findViewById(R.id.parent_ll), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });
    }

    /**
     * 删除数据
     *
     * @param pos
     */
    private void delData(int pos) {
        // The delete is only local; the server sees the change on the next commit, which sends
        // typeMap as rebuilt here.
        resList.remove(pos);
        BWApplication.typeMap.clear();
        BWApplication.typeMap.addAll(resList);//以addAll的方式拷贝
        myTypeAdapter.notifyDataSetChanged();
    }

    /**
     * 提交信息
     * {
     * "questionnaireId": "",//问卷ID
     * "questionnaireName": "",
     *
     * "categories": [{//分类集合
     * "categoryId": "",
     * "categoryName": "",
     * "questions": [{//题目列表
     * "questionId": "",
     * "questionDesc": "",
     * "type": "",
     * "required": boolean,
     * "options": [{"key": "","value": ""}],
     * "sortNo": ""
     * }],
     * "sortNo": ""
     * }]
     * }
     */
    private void commit() {
        //验证
        String qestitle = input_title.getText().toString();
        // An empty title stops the submit with a toast before any request is built.
        if (StringUtil.isEmpty(qestitle)) {
            ViewHub.showToast(XHThis, "请输入问卷名称");
            return;
        }
        // The body is built and sent inside the callback handed to goAuthorization, whose return
        // value here is always null.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                JSONObject jsonObject = new JSONObject();
                try {

                    //提交
                    if (isEdit && !isAdd) {
                        jsonObject.put("questionnaireId", String.valueOf(editObj.getQuestionnaireId()));//问卷ID
                    } else {
                        jsonObject.put("questionnaireId", String.valueOf(0));//问卷ID
                    }
                    jsonObject.put("questionnaireName", qestitle);

                    JSONArray categories = new JSONArray();//分类数据
                    // Iterates typeMap rather than resList, and sortNo is the position plus one,
                    // so the third category on screen is sent with sortNo "3".
                    for (int c = 0; c < BWApplication.typeMap.size(); c++) {
                        QuestionTypeBean questionTypeBean = BWApplication.typeMap.get(c);
                        JSONObject category = new JSONObject();
                        category.put("categoryId", questionTypeBean.getCategoryId());
                        category.put("categoryName", questionTypeBean.getCategoryName());
                        category.put("sortNo", String.valueOf(c + 1));//排序值：列表中的序号（从1开始）

                        JSONArray categories_questions = new JSONArray();//分类下问题数据
                        for (int i = 0; i < questionTypeBean.getQuestions().size(); i++) {
                            QuestionBankBean b = questionTypeBean.getQuestions().get(i);
                            JSONObject Questions = new JSONObject();
                            Questions.put("questionDesc", b.getQuestionDesc());
                            Questions.put("questionId", b.getQuestionId());
                            Questions.put("required", b.isRequired());
                            // Question sortNo restarts at "1" within each category and follows the
                            // question's list order.
                            Questions.put("sortNo", String.valueOf(i + 1));
                            Questions.put("type", b.getType());

                            JSONArray options = new JSONArray();//问题下的options
                            for (int a = 0; a < b.getOptions().size(); a++) {
                                QuestionBankBean.OptionsBean o = b.getOptions().get(a);
                                JSONObject options_a = new JSONObject();
                                options_a.put("key", "");
                                options_a.put("value", o.getValue());
                                options.put(options_a);
                            }
                            Questions.put("options", options);
                            categories_questions.put(Questions);
                        }
                        category.put("questions", categories_questions);
                        categories.put(category);
                    }
                    jsonObject.put("categories", categories);

                    // Sent as a JSON string body with a UTF-8 content type.
                    RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());

                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).saveOrUpdate(body)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "提交数据中...") {
                                @Override
                                public void onNext(Object user_bean) {
                                    super.onNext(user_bean);
                                    if (user_bean != null) {
                                        ViewHub.showivToast("操作成功");
                                        startActivity(new Intent(XHThis, QuestionListAty.class));
                                        finish();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");
                                        startActivity(new Intent(XHThis, QuestionListAty.class));
                                        finish();
                                    }
                                }
                            }));

                } catch (JSONException e) {
                    // If any put fails, the request line is never reached, so nothing is sent and
                    // the user sees no message.
                    e.printStackTrace();
                }

                return null;
            }
        }, XHThis);
    }

    /**
     * 删除问卷
     *
     * @param questionnaireId
     */
    public void deleteQuestion(final String questionnaireId) {
        // Sends the id as a string to the delete endpoint behind the same authorisation step as
        // commit.
        BaseHttpUtils.goAuthorization(new BaseHttpUtils.PerformNextLister() {
            @Override
            public Object onGo() {
                try {
                    addSubscribe(HttpManager.getInstance().getPinHuoNoCacheApi(TAG).deleteQuestion(questionnaireId)
                            .compose(RxUtil.rxSchedulerHelper())
                            .compose(RxUtil.handleResult())
                            .subscribeWith(new CommonSubscriber<Object>(XHThis, true, "加载中") {
                                @Override
                                public void onNext(Object bork) {
                                    super.onNext(bork);
                                    // Unlike commit, success is reported without checking the
                                    // result for null.
                                    ViewHub.showivToast("操作成功");

                                    // Like commit, a successful delete opens the list and
                                    // closes this screen.
                                    startActivity(new Intent(XHThis, QuestionListAty.class));
                                    finish();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    super.onError(e);
                                    if (e instanceof NullPointerException) {
                                        ViewHub.showivToast("操作成功");

                                        startActivity(new Intent(XHThis, QuestionListAty.class));
                                        finish();
                                    }
                                }
                            }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }
        }, XHThis);
    }

    @Override
    public void finish() {
        // Clearing typeMap after finishing means the next open of this screen or the category
        // editor starts with no leftover categories, whether the user left by the back arrow or
        // after a successful save or delete.
        super.finish();
        BWApplication.typeMap.clear();
    }
}
