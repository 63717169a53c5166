/*
 * Builds a centered modal dialog from a Builder, with an optional title, either a message or a
 * text input, an optional checkbox and one or two buttons. Callers fill a Builder through its
 * chained setters and call create. create goes through newInstance, which replaces empty texts
 * with string resources and null listeners with logging stubs before wrapping the builder in a
 * fragment. The fragment builds its dialog in onCreateDialog via createDialog, which other code
 * may also call directly to get a plain Dialog not tied to the fragment. Button clicks run the
 * builder's listeners and, while mDismissOnClick is true, close whichever of the two was shown.
 */
package com.ixsatro.rectools.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.common.AndroidUtils;
import com.ds.luyoutools.utils.LogUtils;
import com.ixsatro.rectools.R;

/**
 * The lint check on fragment constructors is suppressed because the constructor that callers use
 * takes a Builder.
 */
@SuppressLint("ValidFragment")
public class YSXDialogFragment extends DialogFragment {

	/**
	 * Shared with every click handler created in createDialog; it is null only for an instance
	 * made by the no-argument constructor.
	 */
	private Builder builder;

	/**
	 * 点击取消 或 确认按钮后是否自动Dismiss
	 */
	private boolean mDismissOnClick = true;

	/**
	 * Read when a button is clicked, not when the dialog is built, so changing it after show still
	 * applies to later clicks.
	 */
	public void setDismissOnClick(boolean dismissOnClick) {
		this.mDismissOnClick = dismissOnClick;
	}

	/**
	 * This constructor is private, so instances come from newInstance, which fills every empty
	 * text and null listener except editListener before this runs.
	 */
	private YSXDialogFragment(Builder builder) {
		this.builder = builder;
	}

	/**
	 * The system restores a shown dialog through this after its activity is recreated. The builder
	 * and its listeners are not kept, so such a dialog closes itself in onCreate.
	 */
	public YSXDialogFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turning off showsDialog keeps the fragment from calling onCreateDialog, which reads
		// builder and would otherwise dereference the null field.
		if (builder == null) {
			setShowsDialog(false);
			dismissAllowingStateLoss();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The dialog uses the builder's context rather than the fragment's activity, and no click
		// view is passed, so listeners receive the pressed button itself.
		Context context = builder.mContext;
		return createDialog(context, null, true);
	}

	/**
	 * 创建弹窗，外面的类可以调用
	 * 
	 * @param context
	 * @param clickView
	 *            :点击事件发起的View
	 * @param isDialogFragment
	 *            :是否与DailogFragment挂钩
	 * @return
	 */
	public Dialog createDialog(Context context, final View clickView, final boolean isDialogFragment) {
		final Dialog dialog = new Dialog(context, R.style.dialog);

		View view = LayoutInflater.from(context).inflate(R.layout.luyou_dialog, null, false);

		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		TextView contentTextView = (TextView) view.findViewById(R.id.content);

		// 输入框，当isShowEditText为真时才显示
		final EditText editTextView = (EditText) view.findViewById(R.id.edit_text);
		ImageButton clearEditBtn = (ImageButton) view.findViewById(R.id.edit_clear_input);
		View editView = view.findViewById(R.id.edit_text_layout);

		// 复选框
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.check_box);
		// 两个按钮
		Button cancelBtn = (Button) view.findViewById(R.id.cancel);
		Button confirmBtn = (Button) view.findViewById(R.id.confirm);

		// With the input shown, the message view is hidden, so the content text set further down
		// stays invisible.
		if (builder.isShowEditText) {
			// 输入框
			contentTextView.setVisibility(View.GONE);
			editView.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(builder.editText)) {
				editTextView.setText(builder.editText);
				// Puts the cursor after the default text; for a default of "abc" the selection
				// index becomes 3.
				editTextView.setSelection(editTextView.getText().length());
			}

			clearEditBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					editTextView.setText("");
				}
			});
		}
		// 设置标题
		if (!TextUtils.isEmpty(builder.title)) {
			titleTextView.setText(builder.title);
		} else {
			titleTextView.setVisibility(View.GONE);
		}

		// 设置内容
		contentTextView.setText(builder.content);

		// 复选框文字
		checkBox.setText(builder.checkBoxStr);
		// 确定按钮内容
		confirmBtn.setText(builder.confirmStr);
		// 是否显示取消按钮
		if (!builder.isShowCancel) {
			// With only one button, the confirm button drops its layout weight and gets a fixed
			// 120dp width centered in the row, so it does not stretch across the space the hidden
			// cancel button leaves.
			cancelBtn.setVisibility(View.GONE);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) confirmBtn.getLayoutParams();
			// 取消权重
			lp.weight = 0;
			lp.gravity = Gravity.CENTER;
			lp.width = AndroidUtils.dip2px(context, 120f);
			confirmBtn.setLayoutParams(lp);
		} else {
			cancelBtn.setVisibility(View.VISIBLE);
		}
		// 取消按钮内容
		cancelBtn.setText(builder.cancelStr);

		// 点击监听
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The cancel listener runs before any dismissal, so it still sees the dialog on
				// screen; newInstance makes sure it is non-null.
				builder.cancelListener.onClick(v);
				if (mDismissOnClick) {
					// Dismissing through the fragment also removes it from its FragmentManager; a
					// dialog from an outside createDialog call has no fragment showing it, so it
					// closes itself.
					if (isDialogFragment) {
						YSXDialogFragment.this.dismiss();
					} else {
						dialog.dismiss();
					}
				}
			}
		});
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// editListener is the one listener newInstance leaves null, hence the check; it
				// gets the current input before confirmListener runs, and both receive clickView
				// when a caller passed one, else the confirm button.
				if (builder.isShowEditText && null != builder.editListener) {
					builder.editListener.onClick(clickView == null ? v : clickView, editTextView.getText().toString());
				}
				builder.confirmListener.onClick(clickView == null ? v : clickView);
				if (mDismissOnClick) {
					if (isDialogFragment) {
						YSXDialogFragment.this.dismiss();
					} else {
						dialog.dismiss();
					}
				}
			}
		});
		// Attached before the visibility choice, so the listener is set even when the checkbox is
		// hidden.
		checkBox.setOnCheckedChangeListener(builder.checkboxListener);

		if (builder.isShowCheckbox) {
			checkBox.setVisibility(View.VISIBLE);
		} else {
			checkBox.setVisibility(View.GONE);
		}

		// 设置内容居中
		if (builder.isContentCenter) {
			contentTextView.setGravity(Gravity.CENTER);
		}

		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// The match-parent content view fills this window, so the dialog is as wide as the 280dp
		// given below and as tall as its content.
		Window window = dialog.getWindow();

		// Width is 280dp; the height follows the content.
		window.setLayout(AndroidUtils.dip2px(context, 280f), ViewGroup.LayoutParams.WRAP_CONTENT);
		window.setGravity(Gravity.CENTER_VERTICAL);

		return dialog;
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		// Any exception from the superclass show is logged and swallowed, so the call returns with
		// no dialog shown instead of throwing to the caller.
		try {
			super.show(manager, tag);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
	}

	@Override
	public int show(FragmentTransaction manager, String tag) {
		// Stays 0 when the superclass throws, so callers get 0 instead of a back stack entry id.
		int id = 0;
		try {
			id = super.show(manager, tag);
		} catch (Exception e) {
			LogUtils.e(e.getMessage());
		}
		return id;
	}

	/**
	 * Called on confirm with the click source and the input text as a string, and only when the
	 * input is shown.
	 */
	public interface OnClickEditListener {
		void onClick(View convertView, String text);
	}

	/**
	 * Holds every dialog setting; setters return the builder for chaining, and newInstance later
	 * overwrites its empty fields in place, so a reused builder keeps those defaults.
	 */
	public static class Builder {
		protected Context mContext;
		protected String title;
		protected String content;

		protected String editText;
		/**
		 * 确定按钮文本
		 */
		protected String confirmStr;

		/**
		 * 取消按钮文本
		 */
		protected String cancelStr;

		/**
		 * checkBox 文本
		 */
		protected String checkBoxStr;
		/**
		 * 是否显示取消按钮
		 */
		protected boolean isShowCancel = true;

		protected boolean isShowCheckbox;
		protected boolean isShowEditText = false;

		/**
		 * 是否内容居中
		 */
		protected boolean isContentCenter = false;
		protected View.OnClickListener confirmListener;
		protected View.OnClickListener cancelListener;
		protected OnClickEditListener editListener;
		protected CompoundButton.OnCheckedChangeListener checkboxListener;
		protected boolean cancelable;

		public Builder(Context context) {
			this.mContext = context;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 
		 * 设置点击确认按钮监听器
		 * 
		 * @param confirmListener
		 * @return
		 */
		public Builder setConfirmListener(View.OnClickListener confirmListener) {
			this.confirmListener = confirmListener;
			return this;
		}

		/**
		 * 设置内容
		 * 
		 * @param content
		 * @return
		 */
		public Builder setContent(String content) {
			this.content = content;
			return this;
		}

		/**
		 * checkbox 监听器
		 * 
		 * @param checkboxListener
		 * @return
		 */
		public Builder setCheckboxListener(CompoundButton.OnCheckedChangeListener checkboxListener) {
			this.checkboxListener = checkboxListener;
			return this;
		}

		/**
		 * 点击取消按钮监听器
		 * 
		 * @param cancelListener
		 * @return
		 */
		public Builder setCancelListener(View.OnClickListener cancelListener) {
			this.cancelListener = cancelListener;
			return this;
		}

		/**
		 * 保存是否可取消的标志
		 */
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * Goes through newInstance rather than the private constructor so the defaults are filled
		 * in first.
		 */
		public YSXDialogFragment create() {
			return newInstance(this);
		}

		/**
		 * 确定按钮
		 * 
		 * @param confirmStr
		 * @return
		 */
		public Builder setConfirmStr(String confirmStr) {
			this.confirmStr = confirmStr;
			return this;
		}

		/**
		 * 取消按钮
		 * 
		 * @param cancelStr
		 * @return
		 */
		public Builder setCancelStr(String cancelStr) {
			this.cancelStr = cancelStr;
			return this;
		}

		/**
		 * checkBox文本
		 * 
		 * @param checkBoxStr
		 * @return
		 */
		public Builder setCheckBoxStr(String checkBoxStr) {
			this.checkBoxStr = checkBoxStr;
			return this;
		}

		/**
		 * 是否显示Checkbox复选框
		 * 
		 * @param isShow
		 * @return
		 */
		public Builder setCheckboxVisible(boolean isShow) {
			this.isShowCheckbox = isShow;
			return this;
		}

		/**
		 * 是否显示取消按钮
		 * 
		 * @param isShow
		 * @return
		 */
		public Builder setCancelVisible(boolean isShow) {
			this.isShowCancel = isShow;
			return this;
		}

		/**
		 * 是否显示输入框
		 * 
		 * @param isShow
		 * @return
		 */
		public Builder setEditTextVisible(boolean isShow) {
			this.isShowEditText = isShow;
			return this;
		}

		/**
		 * 输入框默认文本
		 * 
		 * @param editDefault
		 * @return
		 */
		public Builder setEditDefault(String editDefault) {
			this.editText = editDefault;
			return this;
		}

		/**
		 * 点击确认按钮监听器(输入框)
		 * 
		 * @param listener
		 * @return
		 */
		public Builder setConfirmEditListener(OnClickEditListener listener) {
			this.editListener = listener;
			return this;
		}

		/**
		 * 设置内容居中显示
		 * 
		 * @param isContentCenter
		 * @return
		 */
		public Builder setContentCenter(boolean isContentCenter) {
			this.isContentCenter = isContentCenter;
			return this;
		}
	}

	/**
	 * Fills in defaults on the given builder itself: empty title, content, button and checkbox
	 * texts become string resources, and missing confirm, cancel and checkbox listeners become
	 * stubs that only log. The edit listener is left as it is, so it may stay null. Requires a
	 * non-null builder whose context can resolve resources.
	 */
	public static YSXDialogFragment newInstance(final Builder builder) {

		if (TextUtils.isEmpty(builder.title)) {
			builder.title = builder.mContext.getResources().getString(R.string.dialog_title);
		}

		if (TextUtils.isEmpty(builder.content)) {
			builder.content = builder.mContext.getResources().getString(R.string.dialog_content);
		}
		if (TextUtils.isEmpty(builder.confirmStr)) {
			builder.confirmStr = builder.mContext.getResources().getString(R.string.dialog_confirm);
		}
		if (TextUtils.isEmpty(builder.cancelStr)) {
			builder.cancelStr = builder.mContext.getResources().getString(R.string.dialog_cancel);
		}

		if (null == builder.confirmListener) {
			builder.confirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("confirmListener is empty");
				}
			};
		}
		if (null == builder.cancelListener) {
			builder.cancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LogUtils.e("cancelListener is empty");
				}
			};
		}

		if (TextUtils.isEmpty(builder.checkBoxStr)) {
			builder.checkBoxStr = builder.mContext.getResources().getString(R.string.dialog_checkbox_str);
		}

		if (null == builder.checkboxListener) {
			builder.checkboxListener = new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					LogUtils.e("checkboxListener is empty");
				}
			};
		}

		return new YSXDialogFragment(builder);
	}
}
