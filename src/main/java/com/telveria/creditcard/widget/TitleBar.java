/*
 * Reusable title bar that inflates widget_title_bar, adds it as its only child, and exposes
 * setters for the left, right, left-menu and title views. The three-argument constructor builds
 * the views first and then applies the TitleBar styleable attributes from XML. Those attribute
 * values pass through the same setters callers use later. By default, tapping the left text or
 * left menu view finishes the hosting Activity, and setLeftOnClickListener and
 * setLeftMenuOnClickListener replace that. Most members assume initView has run and dereference
 * the child views without checks.
 */
package com.telveria.creditcard.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveria.creditcard.R;
import com.orhanobut.logger.Logger;

public class TitleBar extends LinearLayout {
	private Context mContext;
	private TextView mTvTitle;
	private TextView mTvRight;
	private TextView mTvLeft;
	private TextView mTvLeftMenu;
	private LinearLayout mRLayout;
	private LayoutInflater mInflater;
	private View mStatusSpace;
	private View mLine;
	private View mView;
	/**
	 * Default background, opaque white in ARGB, replaced by the title_bar_background attribute
	 * when present.
	 */
	private int background = 0xffffffff;

	/**
	 * Opaque dark grey in ARGB, the fallback for every text color attribute.
	 */
	private int textColor = 0xff252525;

	public TitleBar(Context context) {
		// The shorter constructors chain to the three-argument one, so initView runs once per
		// instance.
		this(context, null);
	}

	public TitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initView();
		// Without attrs, as with new TitleBar(context), only initView runs and the layout file's
		// defaults apply.
		if (attrs != null) {
			TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.TitleBar);

			Drawable leftIcon = a.getDrawable(R.styleable.TitleBar_left_icon);
			if (leftIcon != null) {
				setLeftIcon(leftIcon);
				mTvLeft.setVisibility(VISIBLE);
			}

			CharSequence leftText = a.getText(R.styleable.TitleBar_left_text);
			if (leftText != null) {
				setLeftText(leftText);
				mTvLeft.setVisibility(VISIBLE);
			}
			// The color is applied even when no left text is set, falling back to textColor.
			setLeftTextColor(a.getColor(R.styleable.TitleBar_left_text_color,textColor));

			CharSequence title = a.getText(R.styleable.TitleBar_title_text);
			if (title != null) {
				setTitle(title);
			}
			setTitleColor(a.getColor(R.styleable.TitleBar_title_text_color, textColor));

			Drawable rIcon = a.getDrawable(R.styleable.TitleBar_right_icon);
			if (rIcon != null) {
				setRightIcon(rIcon);
				mTvRight.setVisibility(VISIBLE);
			}

			CharSequence rText = a.getText(R.styleable.TitleBar_right_text);
			if (rText != null) {
				setRightText(rText);
				mTvRight.setVisibility(VISIBLE);
			}
			setRightTextColor(a.getColor(R.styleable.TitleBar_left_text_color,textColor));
			background = a.getColor(R.styleable.TitleBar_title_bar_background, background);
			setBackground(background);
			Drawable titleBackground = a.getDrawable(R.styleable.TitleBar_title_background);
			if (titleBackground != null) {
				setTitleBackground(a.getDrawable(R.styleable.TitleBar_title_background));
			}

			// These int attributes go straight to setVisibility, so XML must give View visibility
			// constants; the default 0 is VISIBLE. They run last and override the VISIBLE set
			// above; e.g. a show_left_icon of 8 (GONE) hides the left view even when left_text was
			// given.
			setHideLine(a.getInt(R.styleable.TitleBar_hide_line, 0));
			setHideStatus(a.getInt(R.styleable.TitleBar_hide_status, 0));
			showLeftIcon(a.getInt(R.styleable.TitleBar_show_left_icon, 0));
			showRightIcon(a.getInt(R.styleable.TitleBar_show_right_icon, 0));
			// recycle returns the TypedArray to the pool, so it must not be read afterwards.
			a.recycle();
		}

	}

	/**
	 * init View
	 */
	private void initView() {
		// The guard stops the views from being inflated and added twice if initView runs again.
		if (mView == null) {
			mInflater = LayoutInflater.from(getContext());
			// Inflated with no parent, so the LayoutParams below (full width, content height)
			// decide its size when it is added.
			mView = mInflater.inflate(R.layout.widget_title_bar,null);
			mStatusSpace = mView.findViewById(R.id.view);
			mTvTitle = (TextView) mView.findViewById(R.id.tv_title);
			mTvRight = (TextView) mView.findViewById(R.id.tv_right);
			mTvLeft = (TextView) mView.findViewById(R.id.tv_left);
			mTvLeftMenu = (TextView) mView.findViewById(R.id.tv_left_menu);
			mRLayout = (LinearLayout) mView.findViewById(R.id.root_view);
			mLine = mView.findViewById(R.id.v_line);
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			addView(mView, lp);
			mTvLeft.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The cast fails when the view was built with a non-Activity context; the
					// exception is logged and the tap does nothing.
					try {
						((Activity) mContext).finish();
					} catch (Exception e) {
						Logger.i(e.getMessage());
					}

				}
			});
			mTvLeftMenu.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					try {
						((Activity) mContext).finish();
					} catch (Exception e) {
						Logger.i(e.getMessage());
					}

				}
			});
		}
	}

	public void setRightIcon(Drawable drawable) {

		if (mTvRight != null) {
			// The icon becomes the view's background and stretches to its size, unlike
			// setLeftIcon, which uses a bounded compound drawable.
			mTvRight.setBackground(drawable);
			mTvRight.setVisibility(VISIBLE);
		}
	}
	
	public void setLeftMenuIcon(Drawable drawable) {

		if (mTvLeftMenu != null) {
			mTvLeftMenu.setBackgroundDrawable(drawable);
			mTvLeftMenu.setVisibility(VISIBLE);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setLeftIcon(Drawable leftIcon) {

		if (mTvLeft != null) {
			// Compound drawables need explicit bounds; here the icon is drawn at its minimum width
			// and height.
			leftIcon.setBounds(0, 0, leftIcon.getMinimumWidth(), leftIcon.getMinimumHeight());
			mTvLeft.setCompoundDrawables(leftIcon, null, null, null);
			mTvLeft.setVisibility(VISIBLE);
		}
	}

	public void setTitle(CharSequence title) {
		if (mTvTitle != null) {
			mTvTitle.setText(title);
			mTvTitle.setVisibility(VISIBLE);
		}
	}
	
	public CharSequence getTitle() {
		return mTvTitle.getText();
	}

	public void setLeftMenu(String leftMenu) {
		mTvLeftMenu.setText(leftMenu);
	}

	public void setHideLine(int visibility) {
		mLine.setVisibility(visibility);
	}

	public void setHideStatus(int visibility) {
		mStatusSpace.setVisibility(visibility);
	}

	private void showLeftIcon(int visibility) {
		mTvLeft.setVisibility(visibility);
	}

	private void showRightIcon(int visibility) {
		mTvRight.setVisibility(visibility);
	}

	/**
	 * Private int overload that colors the whole inflated bar; the public setTitleBackground(int)
	 * below does the same.
	 */
	private void setBackground(int color) {
		mView.setBackgroundColor(color);
	}

	public void setTitleColor(int color) {
		mTvTitle.setTextColor(color);
	}

	public void setTitleBackground(Drawable titleBackground){
		mTvTitle.setBackground(titleBackground);
	}

    public void  setTitleBackground(int color){
    	mView.setBackgroundColor(color);
	}

	public void setLeftTextColor(int color) {
		mTvLeft.setTextColor(color);
	}
	
	public void setRightTextColor(int color) {
		mTvRight.setTextColor(color);
	}
	
	/**
	 * Resolves the id with Resources.getDrawable without a theme; an unknown id throws
	 * Resources.NotFoundException.
	 */
	public void setRightIcon(int resId) {
		setRightIcon(getResources().getDrawable(resId));
	}

	public void setRightOnClickListener(OnClickListener listener) {
		mTvRight.setOnClickListener(listener);
	}
	public void setLeftOnClickListener(OnClickListener listener) {
		mTvLeft.setOnClickListener(listener);
	}
	public void setLeftMenuOnClickListener(OnClickListener listener) {
		mTvLeftMenu.setOnClickListener(listener);
	}
	public void setLeftMenuIcon(int resId) {
		setLeftMenuIcon(getResources().getDrawable(resId));
	}


	public void setLeftText(CharSequence text) {
		mTvLeft.setText(text);
		mTvLeft.setVisibility(VISIBLE);
	}

	public void showLeftMenuIcon(int status){
		mTvLeftMenu.setVisibility(status);
	}
	
	public void setRightText(CharSequence text) {
		mTvRight.setText(text);
		mTvRight.setVisibility(VISIBLE);
	}
	
	public void setRightText(int resId) {
		setRightText(getResources().getString(resId));
	}
	/**
	 * 供外部进行操作
	 * */
	public TextView getRightButton() {
		// Returns the live right view, so callers can change it beyond what the setters here
		// offer.
		return mTvRight;
	}
}
