/*
 * Connects a GL-backed surface view to the editor activity, acting as its own ActionListener and
 * as the surface's ViewCallback. The first onSurfaceCreated runs initHelper, which loads the
 * operation, asset-operation and effect lists and picks the first of each. Render and ratio
 * callbacks move to the UI thread before they touch views. applyPendingActions closes any panel,
 * randomises the current operations according to the pending codes and pushes the result to the
 * surface.
 */
package app.ui.helper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.xcsz.core.photo.surface.operation.IOperation;

import filter.shader.GlEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import res.IdRes;

import layout.LayoutAdjuster;
import render.RendererKind;

import logging.Logger;

import app.config.Config;

import app.overlay.Clip;

import base.HostActivity;

import routes.ActivityRoutes;

import callback.ViewCallback;

import filter.FilterLayer;

public abstract class PhotoSurfaceHelper extends BaseUIHelper
		implements ViewCallback, BaseUIHelper.ActionListener {

	/**
	 * Ensures initHelper runs only once even if the surface is created again.
	 */
	private boolean helperInitialized;

	protected StringBuilder debugLog;

	protected Config glView;

	/**
	 * Codes read by applyPendingActions: "0" picks a random available operation and "1" picks a
	 * random asset operation.
	 */
	protected Set<String> pendingActions;

	/**
	 * Width-to-height ratio passed to glView and to the surface layout; initHelper resets it to 1.
	 */
	protected float whRatio;

	protected FilterLayer currentOperation;

	protected FilterLayer currentAssetOperation;

	protected FilterLayer currentEffect;

	protected List<FilterLayer> operations;

	/**
	 * The subset of operations not excluded from random selection.
	 */
	protected List<FilterLayer> availableOperations;

	protected List<FilterLayer> effects;

	protected List<FilterLayer> assetOperations;

	private boolean surfaceShown;

	protected PhotoSurfaceHelper(HostActivity editorActivity) {
		this(editorActivity, editorActivity.findViewById(IdRes.rootLayout));
	}

	PhotoSurfaceHelper(final HostActivity editorActivity, View view) {
		super(editorActivity, view);
		// Starts with the class name; initHelper appends to it.
		debugLog = new StringBuilder(getClass().getName()).append(' ');
	}

	/**
	 * onFirstRender fires only once, while the activity is invalidated on every render.
	 */
	private void showSurface() {
		if (!surfaceShown) {
			surfaceShown = true;
			activity.onFirstRender();
		}
		invalidateActivity();
	}

	private void updateSurfaceRatio() {
		glView.setWhRatio(whRatio);
		LayoutAdjuster.adjustSurface(surfaceContainer, whRatio, glView);
	}

	private void addSurfaceView() {
		glView.setAlpha(1.0f);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		// Index 0 puts the surface beneath the container's other children.
		surfaceContainer.addView(glView, 0, params);
	}

	@Override
	public void onBitmapReady(Bitmap bitmap) {
		invalidateActivity();
	}

	@Override
	public void onSurfaceCreated() {
		if (!helperInitialized) {
			initHelper();
			helperInitialized = true;
		}
	}

	@Override
	public void onRatioChanged() {
		// The callback may arrive off the UI thread, so the view update is posted to it.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateSurfaceRatio();
			}

		});
	}

	protected void addSurfaceViewDelayed() {
		Logger.debug("BaseUIHelper", "addSurfaceViewDelayed()");
		// new Handler() binds to the calling thread's Looper, so the caller needs one.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				addSurfaceView();
			}

		}, 100);
	}

	protected void initLayout() {
		throw null;
	}

	/**
	 * An empty renderer string is used when glView is null. Every operation is cast to GlEffect.
	 * operations and effects must be non-empty because get(0) throws otherwise, while the asset
	 * list may be empty.
	 */
	protected void initHelper() {
		Logger.debug("BaseUIHelper", "initHelper()");
		debugLog.append(" initHelper()");
		String glRenderer = null;
		if (glView != null) {
			glRenderer = glView.getGlRenderer();
		}
		else {
			glRenderer = "";
		}
		assetOperations = LayoutAdjuster.loadAssetOperations(activity.getAssets());
		operations = LayoutAdjuster.loadOperations(false, RendererKind.fromRenderer(glRenderer));
		effects = LayoutAdjuster.loadEffects();
		availableOperations = new ArrayList<FilterLayer>();
		for (FilterLayer operation : operations) {
			if (!((GlEffect) operation).isExcludedFromRandom()) {
				availableOperations.add(operation);
			}
		}
		currentOperation = operations.get(0);
		if (assetOperations.size() > 0) {
			currentAssetOperation = assetOperations.get(0);
		}
		currentEffect = effects.get(0);
		whRatio = 1.0f;
	}

	protected void setupToolbar() {
		activity.setSupportActionBar(toolbar);
		if (activity.getSupportActionBar() != null) {
			activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
		}
		toolbar.setContentInsetsAbsolute(0, 0);
	}

	public void onModalAction(int actionId) {
		// Only the done and close ids dismiss the panel; onModalDismissed runs after the
		// slide-out, or at once if no panel is open.
		if (actionId == IdRes.actionDone || actionId == IdRes.actionClose) {
			dismissModalAnimated(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onModalDismissed();
				}
			});
		}
	}

	protected void onModalDismissed() {
		throw null;
	}

	protected void applyOperationToView() {
		glView.setOperation(currentOperation, currentAssetOperation);
	}

	protected void pickRandomAvailableOperation() {
		if (availableOperations != null) {
			// Math.random is in [0,1), so pos is below the size; with an empty list pos is 0 and
			// the current operation is left unchanged.
			int pos = (int) (Math.random() * availableOperations.size());
			if (pos < availableOperations.size()) {
				currentOperation = availableOperations.get(pos);
			}
		}
	}

	protected void pickRandomAssetOperation() {
		if (assetOperations != null) {
			int pos = (int) (Math.random() * assetOperations.size());
			if (pos < assetOperations.size()) {
				currentAssetOperation = assetOperations.get(pos);
			}
		}
	}

	public void onPositionChanged(int position) {
	}

	@Override
	public void onRendered(final boolean rendered) {
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				showSurface();
			}

		});
	}

	/**
	 * activePanel is reset so the next toggle opens a panel instead of closing one.
	 */
	public void applyPendingActions() {
		dismissModal();
		activePanel = -1;
		if (pendingActions != null) {
			for (String pendingAction : pendingActions) {
				if ("0".equals(pendingAction)) {
					pickRandomAvailableOperation();
				}
				else if ("1".equals(pendingAction)) {
					pickRandomAssetOperation();
				}
			}
		}
		applyOperationToView();
	}

	public void onShown() {
	}

	@Override
	public void onStateChanged(int state) {
	}

	@Override
	public void onButtonClick(final int buttonId) {
	}

	@Override
	public void onClipSelected(Clip clip) {
	}

	@Override
	public void onClipUpdated(Clip clip) {
	}

	@Override
	public void onModeSelected(final boolean advanced) {
	}

	public void prepareLayout() {
		throw null;
	}

	/**
	 * With no lists, the method returns null. With one list it returns a random element of it;
	 * with several, it picks a list uniformly and then an element of that list. An empty chosen
	 * list makes get throw.
	 */
	public FilterLayer pickRandomOperation(List<IOperation>... list) {
		FilterLayer selectedOperation = null;
		if (list != null && list.length > 0) {
			if (list.length == 1) {
				selectedOperation = (FilterLayer) list[0].get((int) (Math
						.random() * list[0].size()));
			}
			else {
				List<IOperation> selectedList = list[(int) (Math
						.random() * list.length)];
				selectedOperation = (FilterLayer) selectedList.get((int) (Math
						.random() * selectedList.size()));
			}
		}
		return selectedOperation;
	}

	protected void openImagePicker(Uri data) {
		Intent intent = new Intent(activity, ActivityRoutes.imageActivity);
		intent.setData(data);
		// Request code 1 identifies this result when the picker returns.
		activity.startActivityForResult(intent, 1);
	}
}
