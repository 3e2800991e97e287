package com.obbedor.app.core.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.android.tongyi.zhangguibaoshouyin.report.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Paging signals: more rows are asked for only when the owner said more pages remain, once per
 * answer, and never after all rows are loaded or paging is off.
 */
@RunWith(RobolectricTestRunner.class)
public class PullDownViewTest {

	private PullDownView view;
	private ArrayAdapter<String> rows;
	private int moreCalls;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		view = new PullDownView(context, null);
		view.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onMore() {
				moreCalls++;
			}
		});
		rows = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, new ArrayList<String>(Arrays.asList("a", "b", "c")));
		view.getListView().setAdapter(rows);
		view.enableAutoFetchMore(true, 1);
	}

	/** Lays the view out at phone size; the footer row is in view, as on a short list. */
	private void layOut() {
		view.getListView().requestLayout();
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
	}

	private String footerText() {
		return ((TextView) view.findViewById(R.id.pulldown_footer_text)).getText().toString();
	}

	@Test
	public void fetchMoreIsOfferedOnceAndStopsWhenAllLoaded() {
		layOut();
		assertEquals(0, moreCalls);
		// The footer row is counted by the list: three rows plus the footer make 4.
		assertEquals(4, view.getListView().getCount()); // three rows and the footer

		// Tells the view more pages remain; the next layout with the footer in view asks for more
		// once.
		view.notifyDidMore();
		layOut();
		assertEquals(1, moreCalls);
		// Laying out again with no new answer asks no second time.
		layOut();
		assertEquals(1, moreCalls);

		// the owner says more remain while that page is still loading: the same end asks no second time
		view.notifyDidMore();
		layOut();
		assertEquals(1, moreCalls);

		// New rows arrive and the owner again says more remain, so the footer asks once more.
		rows.add("d");
		view.notifyDidMore();
		layOut();
		assertEquals(2, moreCalls);

		// All rows are loaded: no further asks, the footer shows the done text and the header has
		// no height.
		view.notifyDidLoad();
		layOut();
		assertEquals(2, moreCalls);
		assertEquals("已全部加载", footerText());
		assertEquals(0, view.mHeaderViewParams.height);
	}

	@Test
	public void noPagingMeansNoFetchAndAnEmptyFooter() {
		// With paging off, saying more remain asks for nothing and leaves the footer blank.
		view.setNotNeedPageing();
		view.notifyDidMore();
		layOut();
		assertEquals(0, moreCalls);
		assertEquals("", footerText());
	}
}
