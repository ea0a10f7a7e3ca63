/*
 * Builds the editor's bottom panels and slides them in and out: a horizontally scrolling thumbnail
 * strip and a grid panel, both filled from the shared items list, with the entry at selectedIndex
 * highlighted. The constructor runs initViews, which works out sizes from the screen, finds the
 * containers and builds a back button. The toggle methods track the open panel in activePanel and
 * the shown view in modalView, and briefly swap panelLayoutParams so that slideInView adds the
 * panel at the right size. Taps are passed to the ActionListener as item indexes.
 */
package app.ui.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.List;

import res.DimenRes;
import res.DrawableRes;
import res.IdRes;
import app.video.LayoutRes;

import base.HostActivity;

import app.util.AppContextHolder;

import logging.Logger;

import util.AssetBitmaps;

import filter.FilterLayer;

@SuppressLint("InflateParams")
public class BaseUIHelper {

	/**
	 * Receives the item index (a strip view's id or a grid position), the simple/advanced mode
	 * choice, and button ids.
	 */
	public interface ActionListener {

		public void onItemSelected(int index);

		public void onModeSelected(boolean advanced);

		public void onButtonClick(int buttonId);

	}

	protected HostActivity activity;

	private ActionListener actionListener;

	protected View rootView;

	protected View footerView;

	protected ViewGroup toolContainer;

	private ViewGroup slideshowContainer;

	private ViewGroup modalContainer;

	protected ViewGroup surfaceContainer;

	/**
	 * Index into items highlighted by both panels; the grid adapter and refreshThumbnails read it
	 * each time they redraw.
	 */
	protected int selectedIndex;

	/**
	 * Read when a strip is built and on every grid getView call, so a panel shows the list as it
	 * is at that moment.
	 */
	protected List<FilterLayer> items;

	protected BaseAdapter gridAdapter;

	private int screenWidth;

	/**
	 * Id of the open panel, set to -1 when a toggle closes it; toggling the same id a second time
	 * dismisses the panel.
	 */
	protected int activePanel;

	protected Toolbar toolbar;

	/**
	 * Last view passed to slideInView; dismissModalAnimated slides this view out and removes it.
	 */
	private View modalView;

	private int cellSize;

	private int rowHeight;

	private LinearLayout thumbnailRow;

	private int borderPadding;

	protected int borderWidth;

	protected Drawable selectedDrawable;

	private HorizontalScrollView thumbnailScroll;

	private GridView gridView;

	/**
	 * When true, strip slot widths are taken from the screen width minus backButtonWidth.
	 */
	boolean backButtonVisible;

	private int backButtonWidth;
	private ImageButton backButton;

	/**
	 * Default full-width, wrap-content params; the toggle methods replace it only for the duration
	 * of one slideInView call and then restore it.
	 */
	private LinearLayout.LayoutParams panelLayoutParams;

	private LinearLayout.LayoutParams thumbnailScrollParams;

	protected GradientDrawable gridBackground;

	/**
	 * Start translation of the latest slide-in; dismissal animates back to this offset.
	 */
	private float slideOffset;

	protected boolean hasModeSelector;

	protected boolean modeChecked;

	protected boolean isExpanded;

	public BaseUIHelper(HostActivity editorActivity, View rootView) {
		activity = editorActivity;
		this.rootView = rootView;
		initViews();
	}

	/**
	 * Strip views carry their item index as their view id, so getId yields the index.
	 */
	private final View.OnClickListener clickListener = new View.OnClickListener() {

		public void onClick(View view) {
			if (actionListener != null) {
				actionListener.onItemSelected(view.getId());
			}
		}

	};

	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (actionListener != null) {
				actionListener.onItemSelected(position);
			}
		}

	};

	@SuppressWarnings("unused")
	private final View.OnClickListener buttonClickListener = new View.OnClickListener() {

		public void onClick(View view) {
			if (actionListener != null) {
				actionListener.onButtonClick(view.getId());
			}
		}

	};

	/**
	 * onInitialize runs first, before any size or view field below is set, so it sees them unset.
	 */
	private void initViews() {
		onInitialize();
		screenWidth = AppContextHolder.getScreenWidth(activity);
		int screenHeight = AppContextHolder.getScreenHeight(activity);
		// The fallbacks keep the divisions below from producing zero sizes when the metrics report
		// 0.
		if (screenHeight == 0) {
			screenHeight = 1080;
		}
		if (screenWidth == 0) {
			screenWidth = 720;
		}
		// The border is 3 dp, for example 9 px at density 3.
		borderWidth = ((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, activity
				.getResources().getDisplayMetrics()));
		gridBackground = new GradientDrawable();
		gridBackground.setColor(0xFF3F3F3F);
		selectedDrawable = activity.getResources().getDrawable(
				DrawableRes.selectedBackground);
		panelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A negative bottom margin moves the panel's bottom edge down by one border width.
		panelLayoutParams.bottomMargin = -borderWidth;
		// Width 0 with weight 5 lets a LinearLayout parent give this view its width by weight.
		thumbnailScrollParams = new LinearLayout.LayoutParams(
				0, LinearLayout.LayoutParams.MATCH_PARENT);
		thumbnailScrollParams.weight = 5;
		toolbar = rootView
				.findViewById(IdRes.toolbar);
		surfaceContainer = rootView
				.findViewById(IdRes.surfaceContainer);
		toolContainer = rootView
				.findViewById(IdRes.toolContainer);
		slideshowContainer = rootView
				.findViewById(IdRes.slideshowContainer);
		// modalContainer stays null when the layout lacks that id.
		if (rootView
				.findViewById(IdRes.modalContainer) != null) {
			modalContainer = rootView
					.findViewById(IdRes.modalContainer);
		}
		borderPadding = activity.getResources().getDimensionPixelSize(DimenRes.borderPadding);
		// With the 1080×720 fallback: rowHeight = 1080/12 = 90 and cellSize = 720/8 = 90.
		rowHeight = screenHeight / 12;
		cellSize = screenWidth / 8;
		Logger.debug("BaseUIHelper", "borderPadding:" + borderPadding
				+ " partItemSize:" + cellSize + " partListHeight:" + rowHeight);
		LinearLayout.LayoutParams backButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
		backButtonParams.weight = 1;
		backButtonVisible = false;
		backButton = new ImageButton(activity);
		backButton.setImageResource(DrawableRes.backIcon);
		backButton.setBackgroundDrawable(activity.getResources().
				getDrawable(DrawableRes.backButtonBackground));
		backButton.setLayoutParams(backButtonParams);
		backButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				onBackClicked(v);
			}

		});
		// The button is measured before it is attached, so backButtonWidth is ready before any
		// strip widths are worked out.
		backButton.measure(screenWidth, screenHeight);
		backButtonWidth = backButton.getMeasuredWidth();
		Logger.debug("BaseUIHelper", "backButtonWidth:" + backButtonWidth);
	}

	/**
	 * Each item gets a slot width. With six items or fewer, the items share the full width. With
	 * more, the width is split in sixths, or the width minus the back button is split in fifths.
	 * Example: screen 720 px with 4 items and no back button gives slots of 180 px. An image item
	 * is 90 px wide, which leaves margins of (180-90)/2 = 45 px on each side.
	 */
	private View buildThumbnailStrip(View.OnClickListener listener) {
		thumbnailRow = new LinearLayout(activity);
		thumbnailRow.setLayoutParams(panelLayoutParams);
		thumbnailScroll = new HorizontalScrollView(activity);
		thumbnailScroll.setHorizontalScrollBarEnabled(false);
		thumbnailScroll.setFillViewport(true);
		thumbnailScroll.addView(thumbnailRow);
		thumbnailScroll.setLayoutParams(thumbnailScrollParams);
		if (items != null && items.size() > 0) {
			int itemSlotWidth = 0;
			if (items.size() <= 6) {
				if (backButtonVisible)
				{
					itemSlotWidth = (screenWidth - backButtonWidth)
							/ items.size();
				}
				else
				{
					itemSlotWidth = screenWidth / items.size();
				}
			}
			else {
				if (backButtonVisible)
				{
					itemSlotWidth = (screenWidth - backButtonWidth) / 5;
				}
				else
				{
					itemSlotWidth = screenWidth / 6;
				}
			}
			for (int i = 0; i < items.size(); i++) {
				if (i < items.size()) {
					FilterLayer item = items.get(i);
					Bitmap icon = null;
					// An asset icon path takes precedence over the item's in-memory bitmap.
					if (item.getIconPath() != null) {
						icon = AssetBitmaps.load(item.getIconPath());
					}
					else {
						icon = item.getIcon();
					}
					// Labelled items become a TextView with the icon above the text, and the icon
					// is 2/3 of the cell width (60 px for a 90 px cell). Unlabelled items become a
					// square ImageView.
					boolean textIcon = item.getLabel() != null;
					int itemWidth = 0;
					int itemHeight = 0;
					if (textIcon) {
						itemWidth = cellSize;
						itemHeight = rowHeight;
					}
					else {
						itemWidth = itemHeight = cellSize;
					}
					int horizontalMargin = 0;
					if (itemSlotWidth > itemWidth) {
						horizontalMargin = (itemSlotWidth - itemWidth) / 2;
					}
					int verticalMargin = 0;
					if (rowHeight > itemHeight) {
						verticalMargin = (rowHeight - itemHeight) / 2;
					}
					LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(itemWidth,
							itemHeight);
					itemParams.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
					itemParams.gravity = Gravity.CENTER;
					View view = null;
					if (textIcon) {
						TextView textView = new TextView(activity);
						view = textView;
						textView.setGravity(Gravity.CENTER);
						textView.setTextColor(Color.WHITE);
						textView.setTextSize(12);
						Drawable drawable = new BitmapDrawable(activity.getResources(), icon);
						int iconSize = (itemWidth * 2) / 3;
						drawable.setBounds(0, 0, iconSize, iconSize);
						textView.setCompoundDrawables(null, drawable, null, null);
						textView.setText(item.getLabel());
					}
					else {
						ImageView iconView = new ImageView(activity);
						view = iconView;
						Drawable drawable = new BitmapDrawable(activity.getResources(), icon);
						drawable.setBounds(0, 0, itemWidth, itemHeight);
						iconView.setImageDrawable(drawable);
					}
					view.setPadding(borderPadding, borderPadding,
							borderPadding, borderPadding);
					view.setLayoutParams(itemParams);
					// The id equals the child's position, which refreshThumbnails relies on when
					// it looks up getChildAt(selectedIndex).
					view.setId(i);
					view.setOnClickListener(listener);
					view.setClickable(true);
					view.setBackgroundResource(DrawableRes.itemBackground);
					thumbnailRow.addView(view);
				}
			}
		}
		// The refresh is posted so it runs after the strip has been laid out, when the child
		// positions needed for centring are known.
		thumbnailScroll.post(new Runnable() {

			public void run() {
				onThumbnailsReady();
			}

		});
		return thumbnailScroll;
	}

	private void onThumbnailsReady() {
		refreshThumbnails(true);
	}

	private void onBackClicked(View view) {
		goBack();
	}

	/**
	 * Reports true only when the advanced radio button is the checked one.
	 */
	private void onModeChanged(RadioGroup group, int checkedId) {
		if (actionListener != null) {
			actionListener.onModeSelected(checkedId == IdRes.modeAdvanced);
		}
	}

	/**
	 * panelId is not used here, so every call inflates a fresh grid layout with no parent.
	 */
	@SuppressLint("InflateParams")
	protected View inflateGridLayout(int panelId) {
		return activity.getLayoutInflater().inflate(LayoutRes.gridPanel, null);
	}

	private void goBack() {
		activity.onBackPressed();
	}

	public void setActionListener(ActionListener listener) {
		actionListener = listener;
	}

	private void showSlideshowView(View view, int slideshowShowSpeed,
			float slideshowInitialYPosition) {
		slideInView(slideshowContainer, view, slideshowShowSpeed,
				slideshowInitialYPosition);
	}

	/**
	 * modalView is updated even when view is null. The view is added with whatever
	 * panelLayoutParams holds at call time, starts shifted by the given offset and animates to 0
	 * over slideshowShowSpeed milliseconds.
	 */
	private void slideInView(ViewGroup container, View view,
			int slideshowShowSpeed, float slideshowInitialYPosition) {
		modalView = view;
		if (view != null) {
			Logger.debug("BaseUIHelper", "slideshow view height:"
					+ view.getHeight());
			container.addView(view, panelLayoutParams);
			slideOffset = slideshowInitialYPosition;
			view.setTranslationY(slideshowInitialYPosition);
			view.animate().setDuration(slideshowShowSpeed).translationY(0);
		}
	}

	public boolean dismissModal() {
		return dismissModalAnimated(null);
	}

	/**
	 * Returns whether a panel was being tracked. The listener is called in every case: after the
	 * 200 ms slide back to slideOffset, or at once with a null Animator when there is nothing to
	 * animate.
	 */
	public boolean dismissModalAnimated(
			final AnimatorListenerAdapter listener) {
		Logger.debug("BaseUIHelper", "dismissViewModal()");
		boolean closed = false;
		if (modalView != null) {
			// The callback removes this view, even when another panel has been opened since.
			final View dismissed = modalView;
			final ViewGroup parent = (ViewGroup) modalView.getParent();
			if (parent != null) {
				modalView
						.animate()
						.setDuration(200)
						.translationY(slideOffset)
						.setListener(new AnimatorListenerAdapter() {

							@Override
							public void onAnimationEnd(Animator animation) {
								super.onAnimationEnd(animation);
								// AdapterView is skipped because its removeAllViews throws
								// UnsupportedOperationException.
								if (dismissed instanceof ViewGroup
										&& !(dismissed instanceof AdapterView)) {
									((ViewGroup) dismissed).removeAllViews();
								}
								parent.removeView(dismissed);
								// modalView is cleared only if it still refers to this view, so a
								// panel opened during the animation stays tracked.
								if (modalView == dismissed) {
									modalView = null;
								}
								if (listener != null) {
									listener.onAnimationEnd(animation);
								}
							}
						});
			}
			else {
				if (listener != null) {
					listener.onAnimationEnd(null);
				}
				modalView = null;
			}
			closed = true;
		}
		else {
			if (listener != null) {
				listener.onAnimationEnd(null);
			}
		}
		return closed;
	}

	/**
	 * Opening the grid uses at most 6 columns; for example (720-50)/90 = 7 is capped to 6. The
	 * panel height is 1.2 rows (108 px at a row of 90) for six items or fewer, 2 rows for up to
	 * twelve, and 3 rows beyond that. isExpanded is reset just above, so the extra row is not
	 * added here. The height is also the slide start offset, so the panel starts one full height
	 * below its resting place.
	 */
	protected void toggleGridPanel(int panelId) {
		if (activePanel == panelId) {
			dismissModal();
			activePanel = -1;
			return;
		}
		activePanel = panelId;
		isExpanded = false;
		View view = inflateGridLayout(panelId);
		view.setBackgroundDrawable(gridBackground);
		int pad = borderWidth;
		view.setPadding(pad, 2 * pad, pad, 2 * pad);
		gridView = view.findViewById(IdRes.gridView);
		int size = (screenWidth - 50) / cellSize;
		gridView.setNumColumns(size > 6 ? 6 : size);
		final AbsListView.LayoutParams params = new AbsListView.LayoutParams(
				cellSize, cellSize);
		// The adapter is created once and reused on later openings, keeping the params captured on
		// the first call.
		if (gridAdapter == null) {
			gridAdapter = new BaseAdapter() {

				public int getCount() {
					return items == null ? 0 : items.size();
				}

				public Object getItem(int position) {
					return null;
				}

				public long getItemId(int position) {
					return position;
				}

				public View getView(final int position, View convertView,
						ViewGroup parent) {
					if (convertView == null) {
						convertView = new ImageView(activity);
						convertView.setPadding(borderPadding, borderPadding,
								borderPadding, borderPadding);
					}
					convertView.setLayoutParams(params);
					// When a cell is reused, its previous bitmap is recycled before the new icon
					// is set.
					if (position < items.size()) {
						final FilterLayer item = items.get(position);
						ImageView iconView = ((ImageView) convertView);
						Drawable drawable = iconView.getDrawable();
						if (drawable instanceof BitmapDrawable) {
							BitmapDrawable iconDrawable = (BitmapDrawable) drawable;
							if (iconDrawable.getBitmap() != null
									&& !iconDrawable.getBitmap()
											.isRecycled()) {
								iconDrawable.getBitmap().recycle();
							}
						}
						if (item.getIconPath() != null) {
							iconView.setImageBitmap(AssetBitmaps
									.load(item.getIconPath()));
						}
						else {
							iconView.setImageBitmap(item.getIcon());
						}
						if (position == selectedIndex) {
							iconView.setBackgroundDrawable(selectedDrawable);
						}
						else {
							iconView.setBackgroundDrawable(null);
						}
					}
					return convertView;
				}
			};
		}
		gridView.setAdapter(gridAdapter);
		gridView.setSelection(selectedIndex);
		gridView.setOnItemClickListener(itemClickListener);
		int panelHeight = 0;
		if (items.size() <= 6) {
			panelHeight = (int) (rowHeight * 1.2);
			if (isExpanded) {
				panelHeight += rowHeight;
			}
		}
		else if (items.size() <= 12) {
			panelHeight = rowHeight * 2;
		}
		else {
			panelHeight = rowHeight * 3;
		}
		// The mode selector is shown only for panel 1 when hasModeSelector is set, and its radio
		// states come from modeChecked.
		if (activePanel == 1 && hasModeSelector) {
			RadioGroup modeGroup = view
					.findViewById(IdRes.modeGroup);
			modeGroup.setVisibility(View.VISIBLE);
			RadioButton modeSimple = modeGroup
					.findViewById(IdRes.modeSimple);
			RadioButton modeAdvanced = modeGroup
					.findViewById(IdRes.modeAdvanced);
			modeSimple.setChecked(!modeChecked);
			modeAdvanced.setChecked(modeChecked);
			modeGroup
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

						public void onCheckedChanged(RadioGroup group,
								int checkedId) {
							onModeChanged(group, checkedId);
						}

					});
		}
		// A fixed-height copy that keeps the bottom margin is used for this one add, and then the
		// shared default is restored.
		final LinearLayout.LayoutParams temp = panelLayoutParams;
		panelLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, panelHeight);
		panelLayoutParams.bottomMargin = temp.bottomMargin;
		showSlideshowView(view, 200, panelHeight);
		panelLayoutParams = temp;
	}

	/**
	 * The strip goes into modalContainer with wrap-content height and slides down from 200 px
	 * above its resting place.
	 */
	protected void toggleThumbnailPanel(int panelId) {
		if (activePanel == panelId) {
			dismissModal();
			activePanel = -1;
		}
		else {
			activePanel = panelId;
			View view = buildThumbnailStrip(clickListener);
			view.setBackgroundDrawable(gridBackground);
			int pad = borderWidth;
			view.setPadding(pad, pad, pad, pad);
			final LinearLayout.LayoutParams temp = panelLayoutParams;
			panelLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			slideInView(modalContainer, view, 200, -200);
			panelLayoutParams = temp;
		}
	}

	/**
	 * When the grid is attached, it takes priority and is simply told to refresh. Otherwise every
	 * strip child's background is reset and the selected child is highlighted. With scrollToRight,
	 * the strip scrolls to centre the selected child: left 540 and width 180 on a 720 px screen
	 * give 540 - 270 = 270.
	 */
	protected void refreshThumbnails(boolean scrollToRight) {
		if (gridAdapter != null && gridView != null
				&& gridView.getParent() != null) {
			gridAdapter.notifyDataSetChanged();
			return;
		}
		if (thumbnailRow == null || items == null) {
			return;
		}
		for (int i = 0; i < items.size(); i++) {
			View child = thumbnailRow.getChildAt(i);
			if (child != null) {
				child.setBackgroundResource(DrawableRes.itemBackground);
			}
		}
		View selected = thumbnailRow.getChildAt(selectedIndex);
		if (selected == null)
			return;
		if (scrollToRight) {
			int left = selected.getLeft();
			int top = selected.getTop();
			int width = selected.getWidth();
			int scrollX = left - (screenWidth - width) / 2;
			thumbnailScroll.scrollTo(scrollX, top);
		}
		selected.setBackgroundDrawable(selectedDrawable);
	}

	/**
	 * Called from initViews before any size or view field has been set.
	 */
	public void onInitialize() {
		activity.onHelperCreated();
	}

	public void invalidateActivity() {
		activity.onContentReady();
	}

}
