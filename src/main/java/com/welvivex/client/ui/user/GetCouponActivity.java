/*
 * Collects a coupon claim: a name, a phone, a category from a filter dictionary and a school
 * within that category. These are submitted with the coupon id and type read from the launching
 * intent's "coupon" extra. The category list is loaded on start, and again on a click if it is
 * still null. Tapping the school field fetches that category's schools in the background and shows
 * them in the same DefinePopupWindow. Because both pickers share one popup and one listener,
 * selectFalseCateTrueSchool is set just before each opening to route the callbacks. Changing the
 * category clears the chosen school and the coupon description.
 */
package com.welvivex.client.ui.user;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.taldeno.core.activity.BaseCommonActivity;
import cn.taldeno.core.http.exception.HtppApiException;
import cn.taldeno.core.http.exception.HttpParseException;
import cn.taldeno.core.http.exception.NetworkUnavailableException;
import cn.taldeno.core.task.CommonAsyncTask;
import cn.taldeno.core.util.ActivityUtil;
import cn.taldeno.core.util.RefreshInfo;
import cn.taldeno.core.util.RegexUtil;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;

import com.welvivex.client.R;
import com.welvivex.client.adapter.SchoolListAdapter;
import com.welvivex.client.api.HttpApi;
import com.welvivex.client.application.FyApplication;
import com.welvivex.client.interfaces.DealResultListener;
import com.welvivex.client.interfaces.SearchFinishListener;
import com.welvivex.client.model.ConsultSignBean;
import com.welvivex.client.model.CouponBean;
import com.welvivex.client.model.FindFilterDic;
import com.welvivex.client.model.HasHeadResult;
import com.welvivex.client.model.ReflectCommonResultInfo;
import com.welvivex.client.model.School;
import com.welvivex.client.task.GetFilterDicTask;
import com.welvivex.client.task.FYAsyncTask;
import com.welvivex.client.tool.CommSelectOption;
import com.welvivex.client.ui.view.DefinePopupWindow;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GetCouponActivity extends BaseCommonActivity{

	private Context context;
	private HeadNavigateView head_view;
	private InputMethodManager imm;
	private FyApplication mApp;
	
    private EditText et_name,et_cellphone;
    private TextView tv_category,tv_school,tv_invite_coupon_amount;
    private Button btn_submit;
    
	/**
	 * Read from the intent extra in preparedCreate; only its id and type are used afterwards.
	 */
	private CouponBean coupon;
	/** 先输入的"专业类别"的分类ID */
	private String select_category_id;
	/** 选择的学校ID */
	private String select_school_id;
	/** 选择的学校 */
	private School select_school;
	/** 点击"意向分类"事件前已选择的"意向分类"的分类ID */
	private String select_category_id_pre;
	/** 选择的年级值 */
	private int select_grade;
	/** 点击选择年级筛选前已经选择的年级值 */
	private int select_grade_pre;
	/** 最后选择的是"学校"时为true,最后选择的是"专业类别"时为false */
	private boolean selectFalseCateTrueSchool = false;
	
	/** 数据刷新操作类 */
	protected RefreshInfo refreshInfo;
    protected SchoolListAdapter adapter;
    protected PullToRefreshListView listview;
    /**
     * Stays null until the first filter dictionary load succeeds, which makes the category click
     * load instead of open the popup.
     */
    private List<CommSelectOption> categoryList;
    /**
     * Reused for every school fetch: it is cleared and refilled, never replaced.
     */
    private List<CommSelectOption> schoolList = new ArrayList<CommSelectOption>();
    
    private DefinePopupWindow popView;
	private View invite_coupon_amount_layout;
	private View black_alpha_view;
	/**
	 * Both stay null when the intent carries no coupon, and they are sent to the API as they are.
	 */
	private String coupon_id;
	private String coupon_type;
	
	@Override
	protected void preparedCreate(Bundle savedInstanceState) {
		context = this;
		View contentView = LayoutInflater.from(context).inflate(R.layout.get_coupon_layout, null);
		setContentView(contentView);
		// getSerializableExtra returns null when the extra is missing, and that case is handled by
		// the check below.
		coupon = (CouponBean) getIntent().getSerializableExtra("coupon");
		if (coupon!=null) {
			coupon_id = coupon.getC_id();
			coupon_type = coupon.getCoupon_type();
		}
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mApp = (FyApplication) getApplication();
		
		black_alpha_view = findViewById(R.id.black_alpha_view);
		// The popup gets a third of the screen width and height and the black_alpha_view overlay;
		// setParentView ties it to the inflated root.
		popView = new DefinePopupWindow(thisInstance, black_alpha_view,mApp.getScreenWidth()/3,mApp.getScreenHeight()/3);
		
		popView.setShowBottom(true);
		popView.setParentView(contentView);
		
		popView.setOnChosedListener(new SearchFinishListener(){
			@Override
			public void OnGradeChosed(View view, TextView dataView, List<CommSelectOption> dataList, int selectIndex) {
				super.OnGradeChosed(view, dataView, dataList, selectIndex);
				// Runs only for the category picker. The chosen top-level index is compared with
				// the last one: for example, going from index 0 to 1 clears the school, its id,
				// the category id and the description. Picking the same index again keeps them.
				// The cleared category id then blocks the school field until a child entry is
				// chosen.
				if(!selectFalseCateTrueSchool){
					// 选择"专业类别"
					select_grade = selectIndex;
					// 选择 的不是上次的值 重置"学校" 与 重置"意向分类"
					if (select_grade!=select_grade_pre) {
						//重置"学校"键值
						tv_school.setText("");
						select_school = null;
						select_school_id = "";
					
						//重置"意向分类"键值
						select_category_id = "";
						tv_invite_coupon_amount.setText("");
					}
					select_grade_pre = select_grade;
				}
			}
			
			@Override
			public void onGradeChosedFinished(View view, TextView dataView, ImageView arrow,
					List<CommSelectOption> dataList, int selectIndex) {
				super.onGradeChosedFinished(view, dataView, arrow, dataList, selectIndex);
				// For the school picker, the id and the School bean both come from the option at
				// selectIndex. The description label changes only when that school has a non-empty
				// coupon description, so otherwise the earlier text stays.
				if(selectFalseCateTrueSchool){
					//选择的是"学校"
					select_school_id = dataList.get(selectIndex).getId();
					select_school = (School) dataList.get(selectIndex).getBean();
					if(select_school != null && !StringUtils.isEmpty(select_school.getCoupon_description())){
						tv_invite_coupon_amount.setText(select_school.getCoupon_description());
					}
				}
			}
			
			@Override
			public void OnExpandChosedFinished(View view, TextView dataView, ImageView arrow, List<CommSelectOption> dataList,
					int selectGroupIndex, int childGradeIndex) {
				super.OnExpandChosedFinished(view, dataView, arrow, dataList, selectGroupIndex, childGradeIndex);
				if(!selectFalseCateTrueSchool){
					// The id is taken from the child at childGradeIndex inside group
					// selectGroupIndex; only this path sets a usable category id.
					select_category_id = dataList.get(selectGroupIndex).getChildren().get(childGradeIndex).getId();
					// Choosing a different child invalidates the school picked for the old
					// category, while reselecting the same child keeps it.
					if(!select_category_id.equals(select_category_id_pre)){
						//重置"学校"键值
						tv_school.setText("");
						select_school_id = "";
						select_school = null;
					
						tv_invite_coupon_amount.setText("");
					}
					select_category_id_pre = select_category_id;
				}
			}
		});
	}
	
	@Override
	protected void initView() {
		head_view = (HeadNavigateView) findViewById(R.id.head_view);
		head_view.setTvTitleText("领取现金券");
		head_view.getBtn_left().setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GetCouponActivity.this.finish();
			}
		});
		et_name = (EditText) findViewById(R.id.et_name);
		et_cellphone = (EditText) findViewById(R.id.et_cellphone);
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_invite_coupon_amount= (TextView) findViewById(R.id.tv_invite_coupon_amount);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		// The phone is prefilled only when a user is stored and the username is non-empty.
		FyApplication mApp = (FyApplication) getApplicationContext();
		//当前用户已登录
		if (mApp.getUser_2() != null) {
			if (!StringUtils.isEmpty(mApp.getUsername())) {
				et_cellphone.setText(mApp.getUsername());
			}
		}
		
		tv_category.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// While the dictionary is still missing, this click only starts a new load and the
				// popup does not open; a second tap is needed.
				if (categoryList==null) {
					getFilterDic();
				}else {
					imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(et_cellphone.getWindowToken(), 0);
					// The flag is cleared before opening so the shared listener treats the
					// callbacks as category choices.
					selectFalseCateTrueSchool = false;
					ImageView imgv_tmp = new ImageView(thisInstance); // 因为分类弹框OnChosedFinish要求传 ImageView 
					// The popup is reset before new data is given, since the same instance also
					// shows schools.
					popView.reset();
					popView.setGradedata(categoryList, v, tv_category,imgv_tmp,2);
				}
			}
		});
		
		tv_school.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A category id exists only after a child category has been chosen, so a top-level
				// choice alone still shows this prompt.
				if(StringUtils.isEmpty(select_category_id)){
					ActivityUtil.showToast(thisInstance, "请先选择意向分类的具体分类");
				}else{
					imm.hideSoftInputFromWindow(et_name.getWindowToken(), 0);
					imm.hideSoftInputFromWindow(et_cellphone.getWindowToken(), 0);
					// The flag is set before the fetch so that the school popup opened by the task
					// routes its callbacks to the school branch.
					selectFalseCateTrueSchool = true;
					new GetCategorySchoolTask(thisInstance).execute();
				}
			}
		});
		
		btn_submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString();
				String cellphone = et_cellphone.getText().toString();
				if (TextUtils.isEmpty(name)) {
					ActivityUtil.showToast(thisInstance, "请输入真实姓名");
					return;
				}
				// One prompt covers both an empty phone and one that fails RegexUtil's mobile
				// check.
				if (TextUtils.isEmpty(cellphone) || !RegexUtil.isMobileNumber(cellphone)) {
					ActivityUtil.showToast(thisInstance, "请输入11位手机号码");
					return;
				}
				if(StringUtils.isEmpty(select_category_id)){
					// When the label still reads the prompt text, no category was touched;
					// otherwise only a top level was chosen, so the more specific prompt is shown.
					if("请先选择意向分类".equals(tv_category.getText())){
						ActivityUtil.showToast(thisInstance, "请先选择意向分类");
					}else{
						ActivityUtil.showToast(thisInstance, "请先选择意向分类的具体分类");
					}
					return;
				}
				if(StringUtils.isEmpty(select_school_id)){
					ActivityUtil.showToast(thisInstance, "请先选择意向学校");
					return;
				}
				
				//提交报名
				ConsultSignBean bean = new ConsultSignBean();
				bean.setC_id(coupon_id);
				bean.setCate_id(select_category_id);
				bean.setS_id(select_school_id);
				bean.setName(name);
				bean.setTel(cellphone);
				new SubmitGetCouponTask(thisInstance,bean).execute();
			}
		});
	}

	@Override
	protected void initData() {
		getFilterDic();
	}
	
	
	/**
	 * 获取筛选条件集合数据
	 */
	private void getFilterDic() {
		DealResultListener<FindFilterDic> dealResultListener = new DealResultListener<FindFilterDic>(){
			@Override
			public void dealResult(FindFilterDic result) {
				if(result!=null){
					initFilterList(result);
				}
			}
		};
		// Network errors are shown and success errors are suppressed; the listener passes only
		// non-null results to initFilterList.
		GetFilterDicTask filterDicTask = new GetFilterDicTask(thisInstance, new FindFilterDic(),"school", dealResultListener);
		filterDicTask.setNotShowNetError(false);
		filterDicTask.setNotShowSuccessError(true);
		filterDicTask.execute();
	}
	
	
	protected void initFilterList(FindFilterDic result) {
		// Each successful load replaces the whole list with getCategory(false).
		categoryList = result.getCategory(false);
	}
	
	
	/**
	 * 刷新指定 分类ID 的已有学校入驻的学校数据集合接口数据
	 * @param result
	 */
	protected void refreshCategorySchoolData(List<School> result) {
		// The list is cleared first so options never pile up across fetches; a null or empty
		// result leaves it empty and only shows a toast.
		schoolList.clear();
		if (result!=null&&result.size()>0) {
			for (School school : result) {
				schoolList.add(new CommSelectOption(school.getS_id(), school.getTitle(), school));
			}
			
			ImageView imgv_tmp = new ImageView(thisInstance); // 因为分类弹框OnChosedFinish要求传 ImageView 
			
			tv_school.setTag(R.id.tag_first_index, -1); //由于是异步线程数据刷新出来的，弹框类实例此值可能是上次选择的分类下标，但是学校是这次刷新出的新的，所以要传入-1
			popView.reset();
			// The school label serves as both the anchor and the data view, with a throwaway
			// ImageView for the finish callback; 1 is passed as given.
			popView.setGradedata(schoolList, tv_school, tv_school,imgv_tmp,1);
		}else{
			//分类下无学校的提示文字
			ActivityUtil.showToast(thisInstance, "呃，暂无此分类相关学校入驻");
		}
	}
	
	/**
	 * 刷新指定 分类ID 的已有学校入驻的学校数据集合接口数据
	 */
	class GetCategorySchoolTask extends CommonAsyncTask<List<School>> {

		public GetCategorySchoolTask(Context context) {
			super(context);
		}
		
		@Override
		public List<School> onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			ReflectCommonResultInfo<List<School>> result = ((HttpApi) mApp.getApi()).getCategorySchoolList(select_category_id+"",coupon_type);
			// Only a result of 1 yields the list. Any other result becomes null, which
			// refreshCategorySchoolData handles like an empty list.
			return result.getResult() == 1 ? result.getListData(new School()) : null;
		}
		@Override
		public void onAfterDoInBackgroup(List<School> r) {
			// Runs after the fetch and opens the school popup only when the fetch returned
			// schools.
			refreshCategorySchoolData(r);
		}
		
	}
	
	private class SubmitGetCouponTask extends FYAsyncTask<HasHeadResult>{
		
		private ConsultSignBean bean;

		public SubmitGetCouponTask(Context context, ConsultSignBean bean) {
			super(context,R.string.text_submiting);
			this.bean = bean;
		}

		@Override
		public void onAfterDoInBackgroup(HasHeadResult r) {
			// The server message is shown before finishing on result 1, and null falls back to the
			// generic load-error toast.
			if (r!=null) {
				ActivityUtil.showToast(context, r.getMsg());
				if (r.getResult()==1) {
					GetCouponActivity.this.finish();
				}
			}else {
				ActivityUtil.showToast(context, R.string.msg_load_error);
			}
		}
		
		@Override
		public HasHeadResult onDoInBackgroup() throws NetworkUnavailableException, HtppApiException, HttpParseException {
			HasHeadResult result = null;
			try {
				// An UnsupportedEncodingException is only printed and leaves result null, so the
				// user sees the load-error toast.
				result = ((HttpApi) mApp.getApi()).submitGetCoupon(bean,coupon_type);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return result;
		}

	}

}
