package com.obbedor.app.core.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A list with pull-to-refresh and paging. Above the list sits the header (pulldown_header), whose
 * height follows the finger when the list is pulled down from its top; let go past the header's
 * full height, it asks the listener to refresh. The list's last row is the footer
 * (pulldown_footer), which tells whether more rows can be fetched; with auto fetch on, scrolling
 * it into view below rows of the list's own asks the listener for more. The owner reports back
 * with notifyDidRefresh, notifyDidMore (more pages remain) or notifyDidLoad (all loaded).
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private static final int FOOTER_NONE = 0; // nothing loaded yet, or paging off
	private static final int FOOTER_MORE = 1; // more pages remain
	private static final int FOOTER_FETCHING = 2; // onMore asked, no answer yet
	private static final int FOOTER_ALL = 3; // everything loaded

	/** Layout parameters of the header; its height is how far the header is pulled open. */
	public LinearLayout.LayoutParams mHeaderViewParams;

	private final View headerView;
	private final ImageView headerArrow;
	private final TextView headerText;
	private final TextView headerDate;
	private final ProgressBar headerLoading;
	private final ListView listView;
	private final TextView footerText;
	private final ProgressBar footerLoading;
	private final int headerFullHeight;
	private final int touchSlop;

	private OnPullDownListener onPullDownListener;
	/** A scroll listener the owner sets on the list; it gets the list's scrolls after this view. */
	private AbsListView.OnScrollListener ownerScrollListener;
	/** More rows were asked for and the list's rows have not changed since: the end asks only once. */
	private boolean askedForMore = false;
	private boolean autoFetchMore = false;
	private int autoFetchIndex = 1;
	private boolean needPaging = true;
	private int footerState = FOOTER_NONE;
	private boolean refreshing = false;
	private boolean pulling = false;
	private float downY;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The pull needed to refresh is 60 dp: e.g. 120 px at density 2.
		headerFullHeight = (int) (60 * getResources().getDisplayMetrics().density);

		headerView = inflater.inflate(R.layout.pulldown_header, this, false);
		headerArrow = (ImageView) headerView.findViewById(R.id.pulldown_header_arrow);
		headerText = (TextView) headerView.findViewById(R.id.pulldown_header_text);
		headerDate = (TextView) headerView.findViewById(R.id.pulldown_header_date);
		headerLoading = (ProgressBar) headerView.findViewById(R.id.pulldown_header_loading);
		// Height 0 keeps the header hidden until the list is pulled.
		mHeaderViewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		addView(headerView, mHeaderViewParams);

		listView = new ListView(context) {
			@Override
			public void setOnScrollListener(OnScrollListener l) {
				// Only this view is set on the list itself; any other listener is kept and fed
				// from this view's callbacks, so the paging check cannot be displaced.
				if (l == PullDownView.this) {
					super.setOnScrollListener(l);
				} else {
					ownerScrollListener = l;
				}
			}

			@Override
			public void setAdapter(ListAdapter adapter) {
				super.setAdapter(adapter);
				if (adapter != null) {
					// Any change of the list's rows lets the end ask for more again.
					adapter.registerDataSetObserver(new DataSetObserver() {
						@Override
						public void onChanged() {
							askedForMore = false;
						}
					});
				}
			}
		};
		listView.setOnScrollListener(this);
		View footerView = inflater.inflate(R.layout.pulldown_footer, listView, false);
		footerText = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		footerLoading = (ProgressBar) footerView.findViewById(R.id.pulldown_footer_loading);
		// The footer cannot be selected, and it counts in totalItemCount.
		listView.addFooterView(footerView, null, false);
		addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		showFooter(FOOTER_NONE);
	}

	public ListView getListView() {
		return listView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		this.onPullDownListener = listener;
	}

	/**
	 * @param index how near the end the list must be scrolled to fetch more: 1 means when the
	 *              last row (the footer) comes into view
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		autoFetchIndex = index;
	}

	/** Loading finished and every row is in the list. */
	public void notifyDidLoad() {
		showFooter(FOOTER_ALL);
	}

	/** Loading finished and more rows can be fetched. */
	public void notifyDidMore() {
		showFooter(FOOTER_MORE);
	}

	public void notifyDidRefresh() {
		refreshing = false;
		// The header shows when the last refresh finished, as month-day hour:minute.
		headerDate.setText("最后更新: " + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		setHeaderHeight(0);
	}

	/** Turns paging off for good: the footer stays empty and nothing more is fetched. */
	public void setNotNeedPageing() {
		needPaging = false;
		showFooter(FOOTER_NONE);
	}

	private void showFooter(int state) {
		// With paging off the footer is always empty, whatever state is asked for.
		footerState = needPaging ? state : FOOTER_NONE;
		footerLoading.setVisibility(footerState == FOOTER_FETCHING ? View.VISIBLE : View.GONE);
		switch (footerState) {
			case FOOTER_MORE:
				footerText.setText("上拉加载更多");
				break;
			case FOOTER_FETCHING:
				footerText.setText("正在加载...");
				break;
			case FOOTER_ALL:
				footerText.setText("已全部加载");
				break;
			default:
				footerText.setText("");
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a list that holds rows of its own fetches more: an emptied one (a reload) waits for its first page
		if (autoFetchMore && footerState == FOOTER_MORE && !askedForMore && visibleItemCount > 0
				&& totalItemCount > listView.getFooterViewsCount()
				&& firstVisibleItem + visibleItemCount >= totalItemCount - autoFetchIndex + 1) {
			// E.g. index 1 and 21 rows with the footer: first 15 plus 6 visible reaches 21 - 1 +
			// 1, so the footer is in view. The flag stops repeat asks until the rows change.
			askedForMore = true;
			showFooter(FOOTER_FETCHING);
			if (onPullDownListener != null) {
				onPullDownListener.onMore();
			}
		}
		// The owner's listener hears every scroll, after this view's check.
		if (ownerScrollListener != null) {
			ownerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (ownerScrollListener != null) {
			ownerScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	private boolean isListAtTop() {
		// An empty list counts as at its top, so it can still be pulled to refresh.
		if (listView.getChildCount() == 0) {
			return true;
		}
		// The first row's top at or below the padding means the list is scrolled fully up.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing no new pull starts, and every touch goes to the list.
		if (refreshing) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// A pull starts only on a downward move past the touch slop with the list at its
				// top; from then on returning true takes the gesture from the list.
				if (ev.getY() - downY > touchSlop && isListAtTop()) {
					pulling = true;
				}
				break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!pulling) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				// The header opens by half the finger's travel: e.g. a 200 px drag gives 100 px;
				// moving back above the start holds it at 0.
				setHeaderHeight((int) Math.max(0, (ev.getY() - downY) / 2));
				boolean ready = mHeaderViewParams.height >= headerFullHeight;
				headerText.setText(ready ? "松开刷新" : "下拉刷新");
				headerArrow.setRotation(ready ? 180 : 0);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pulling = false;
				// Let go at or past full height, the header stays open, loading, until
				// notifyDidRefresh closes it.
				if (mHeaderViewParams.height >= headerFullHeight) {
					refreshing = true;
					setHeaderHeight(headerFullHeight);
					headerArrow.setVisibility(View.GONE);
					headerLoading.setVisibility(View.VISIBLE);
					headerText.setText("正在刷新...");
					if (onPullDownListener != null) {
						onPullDownListener.onRefresh();
					}
				} else {
					setHeaderHeight(0);
				}
				break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		mHeaderViewParams.height = height;
		// At zero the header goes back to its pull state for the next pull.
		if (height == 0) {
			headerArrow.setRotation(0);
			headerArrow.setVisibility(View.VISIBLE);
			headerLoading.setVisibility(View.GONE);
			headerText.setText("下拉刷新");
		}
		// Setting the params again makes the view lay out at the new height.
		headerView.setLayoutParams(mHeaderViewParams);
	}
}
