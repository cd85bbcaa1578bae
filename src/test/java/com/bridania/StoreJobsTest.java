/*
 * Robolectric tests that drive the book store screens against the book server held by
 * ServerTestBase: the store activity with its tabs, the store, classify, rank and search
 * fragments, and the book list activity. The helpers host a fragment in a bare activity, reach the
 * pull-to-refresh list inside R.id.container, and read book names from its adapter. Each test
 * clicks a view, then waits with waitFor until the asynchronous load shows the expected rows, and
 * checks the intents that taps start. Some tests stop the server, or restart it on another data
 * file, so their finally blocks always start it again on PORT for later tests.
 */
package com.bridania;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.AppBookDetail;
import com.bridania.fragment.BookClassFragment;
import com.bridania.fragment.BookStoreFragment;
import com.bridania.fragment.MyFragment;
import com.bridania.fragment.RankFragment;
import com.bridania.fragment.SearchFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pullrefresh.PullToRefreshListView;

import bookserver.BookServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoreJobsTest extends ServerTestBase {

	/**
	 * Builds and sets up a new FragmentActivity for each call and adds the fragment to
	 * android.R.id.content with commitNow, so the fragment's view exists when this returns.
	 */
	private static <F extends Fragment> F host(F fragment) {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		return fragment;
	}

	/**
	 * Assumes the first child of R.id.container is a PullToRefreshListView; any other layout makes
	 * the cast throw. The inner ListView is what holds the adapter and takes clicks.
	 */
	private static ListView list(View root) {
		return ((PullToRefreshListView) ((ViewGroup) root.findViewById(R.id.container)).getChildAt(0)).getRefreshableView();
	}

	/**
	 * Reads names from the adapter items, not from row views, so rows that were never laid out are
	 * counted too; every item must be an AppBookDetail.
	 */
	private static List<String> names(View root) {
		ListView lv = list(root);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) out.add(((AppBookDetail) lv.getAdapter().getItem(i)).getName());
		return out;
	}

	/** Taps row i of a list and answers the activity it started. */
	private static Intent tapRow(ListView lv, int i) {
		// The row view comes from the adapter itself, and i is passed as both position and id. The
		// started intent is read from the activity that owns the list's context, so the list must
		// sit in an Activity.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		return shadowOf((android.app.Activity) lv.getContext()).getNextStartedActivity();
	}

	private static boolean shown(View root, int id) {
		// Checks only this view's own visibility flag, not whether its parents are visible.
		return root.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void bookStoreScreenSwitchesTabsAndStepsBackFromSearch() throws Exception {
		// Night mode is stored before the screens are built, which is why dayNightCover1 is
		// expected to be visible on the store activity.
		new ReadSettingEntity(MApplication.getInstance()).setNightOn();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tvShelfEmpty).performClick(); // the empty shelf's 去书城
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(BookStoreActivity.class.getName(), open.getComponent().getClassName());
		// The intent from the main screen is used to build the store activity, so any extras it
		// carries reach it.
		BookStoreActivity a = Robolectric.buildActivity(BookStoreActivity.class, open).setup().get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.dayNightCover1).getVisibility());
		FragmentManager fm = a.getSupportFragmentManager();
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore) instanceof BookStoreFragment);
		View store = fm.findFragmentById(R.id.container_bookstore).getView();
		assertTrue(((RadioButton) store.findViewById(R.id.radio_sc_3)).isChecked());
		// Five comment blocks mean the default channel has fully loaded before the tabs are
		// switched.
		waitFor(() -> ((ViewGroup) store.findViewById(R.id.cmtBox)).getChildCount() == 5);
		// a channel tab asks the screen for a new store page of that class
		store.findViewById(R.id.radio_sc_2).performClick();
		// A channel click replaces the fragment, so a different root view shows the swap has
		// happened.
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore).getView() != store);
		assertTrue(((RadioButton) fm.findFragmentById(R.id.container_bookstore).getView().findViewById(R.id.radio_sc_2)).isChecked());
		a.findViewById(R.id.radio_classify).performClick();
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore) instanceof BookClassFragment);
		assertEquals("分类", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		a.findViewById(R.id.radio_ranking).performClick();
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore) instanceof RankFragment);
		a.findViewById(R.id.radio_my).performClick();
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore) instanceof MyFragment);
		a.findViewById(R.id.radio_bookstore).performClick();
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore) instanceof BookStoreFragment);
		// After a round trip through the other tabs, the store tab comes back still on channel 2.
		assertTrue(((RadioButton) fm.findFragmentById(R.id.container_bookstore).getView().findViewById(R.id.radio_sc_2)).isChecked());
		a.findViewById(R.id.radio_search).performClick();
		waitFor(() -> fm.findFragmentById(R.id.container_bookstore) instanceof SearchFragment);
		View search = fm.findFragmentById(R.id.container_bookstore).getView();
		((TextView) search.findViewById(R.id.etKey)).setText("星海");
		search.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> names(search).equals(Arrays.asList("星海归途")));
		// back first leaves the results, then closes the screen
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), up = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// A back press is sent as a down and up pair; the first pair only leaves the search
		// results.
		a.dispatchKeyEvent(down);
		a.dispatchKeyEvent(up);
		assertTrue(shown(search, R.id.hotLayout) && !a.isFinishing());
		a.dispatchKeyEvent(down);
		a.dispatchKeyEvent(up);
		assertTrue(a.isFinishing());
	}

	@Test
	public void storeTabShowsAdsHotBlocksAndFreeBooks() throws Exception {
		Bundle args = new Bundle();
		args.putInt("sclass", 2);
		args.putBoolean("isShowDialog", true);
		BookStoreFragment f = new BookStoreFragment();
		f.setArguments(args);
		View root = host(f).getView();
		LinearLayout blocks = root.findViewById(R.id.cmtBox);
		waitFor(() -> blocks.getChildCount() > 0);
		ViewGroup ads = root.findViewById(R.id.adBox);
		assertEquals(3, ads.getChildCount());
		ads.getChildAt(0).performClick(); // an ad is a class: its book list in this channel
		// The ad's intent is rebuilt into a real BookListActivity, so its title and its loaded
		// list can be checked.
		BookListActivity cls = bookList(shadowOf(f.getActivity()).getNextStartedActivity());
		assertEquals("玄幻", ((TextView) cls.findViewById(R.id.tvTitle)).getText().toString());
		waitFor(() -> names(cls.getWindow().getDecorView()).equals(Arrays.asList("青云剑歌")));
		// The expected counts follow the server's stub data for channel 2.
		assertEquals(4, ((ViewGroup) root.findViewById(R.id.hotBox)).getChildCount());
		assertEquals(4, ((ViewGroup) root.findViewById(R.id.hotFavBox)).getChildCount());
		assertEquals(5, blocks.getChildCount());
		assertEquals(1, ((ViewGroup) root.findViewById(R.id.freeBox)).getChildCount());
		View first = ((ViewGroup) blocks.getChildAt(0).findViewById(R.id.bookBox)).getChildAt(0);
		assertEquals("青云剑歌", ((TextView) first.findViewById(R.id.tvName)).getText().toString());
		first.performClick();
		Intent detail = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The first book of the first block carries bid 1, the same book as the ad's class list.
		assertEquals(1, detail.getIntExtra("bid", 0));
		blocks.getChildAt(1).findViewById(R.id.btnMore).performClick();
		Intent more = shadowOf(f.getActivity()).getNextStartedActivity();
		assertEquals(BookListActivity.class.getName(), more.getComponent().getClassName());
		// The channel goes out as the string "2", while the fragment was given the int 2.
		assertEquals("2", more.getStringExtra("sc"));
		assertEquals("热门连载", more.getStringExtra("ctitle"));
	}

	@Test
	public void classifyFiltersByClassProgressAndWords() throws Exception {
		View root = host(new BookClassFragment()).getView();
		// Eight books is the unfiltered list: the class, progress and word-count filters all start
		// at 0.
		waitFor(() -> names(root).size() == 8);
		assertEquals("都市之巅", names(root).get(0));
		root.findViewById(R.id.radio_c_1).performClick();
		waitFor(() -> names(root).equals(Arrays.asList("青云剑歌")));
		assertFalse(((RadioButton) root.findViewById(R.id.radio_c_0)).isChecked());
		root.findViewById(R.id.radio_c_0).performClick();
		waitFor(() -> names(root).size() == 8);
		// The filters stack: progress 2 narrows the full list to four books.
		root.findViewById(R.id.radio_p_2).performClick();
		waitFor(() -> names(root).equals(Arrays.asList("凤栖梧桐", "星海归途", "古宅疑云", "长安夜行录")));
		// Adding word range 1 on top of progress 2 leaves no match, so the no-data view shows.
		root.findViewById(R.id.radio_w_1).performClick();
		waitFor(() -> shown(root, R.id.no_data));
		// Progress 1 with word range 1 still selected gives two books; the second row is bid 7.
		root.findViewById(R.id.radio_p_1).performClick();
		waitFor(() -> names(root).equals(Arrays.asList("晚风与你", "花间集事")));
		Intent detail = tapRow(list(root), 1);
		assertEquals(7, detail.getIntExtra("bid", 0));
		// the answer for a class left meanwhile comes late and fails: the current list stays
		answerLate("booklist/", () -> root.findViewById(R.id.radio_c_1).performClick(), () -> {
			root.findViewById(R.id.radio_c_0).performClick();
			waitFor(() -> names(root).equals(Arrays.asList("晚风与你", "花间集事")));
		});
		assertTrue(list(root).isShown() && !shown(root, R.id.error));
		assertEquals(Arrays.asList("晚风与你", "花间集事"), names(root));
	}

	@Test
	public void classifyErrorViewRetries() throws Exception {
		// With the server down, the first load can only fail, so the error view shows and the list
		// is hidden.
		server.stop();
		View root;
		try {
			root = host(new BookClassFragment()).getView();
			waitFor(() -> shown(root, R.id.error));
			assertFalse(list(root).isShown());
		} finally {
			// Restarted in finally so a failed assertion cannot leave later tests without a
			// server.
			server = BookServer.start(PORT);
		}
		// Clicking the error view starts the load again, now against the live server.
		root.findViewById(R.id.error).performClick();
		waitFor(() -> names(root).size() == 8);
		assertFalse(shown(root, R.id.error));
	}

	@Test
	public void rankShowsTwoLists() throws Exception {
		View root = host(new RankFragment()).getView();
		waitFor(() -> names(root).equals(Arrays.asList("凤栖梧桐", "晚风与你", "花间集事")));
		// the second list (female hot, by favourites) replaces the first one
		root.findViewById(R.id.radio_2).performClick();
		// The tab switch empties the list at once, before the new answer arrives.
		assertTrue(names(root).isEmpty());
		waitFor(() -> names(root).equals(Arrays.asList("凤栖梧桐", "晚风与你", "花间集事")));
		assertEquals(5, tapRow(list(root), 0).getIntExtra("bid", 0));
		// the answer for the tab left meanwhile comes late and fails: the current list stays
		answerLate("bookrankinfo/", () -> root.findViewById(R.id.radio_1).performClick(), () -> {
			root.findViewById(R.id.radio_2).performClick();
			waitFor(() -> names(root).size() == 3);
		});
		assertTrue(list(root).isShown() && !shown(root, R.id.error));
		assertEquals(3, names(root).size());
	}

	@Test
	public void searchByHotWordOpensDetailAndStepsBack() throws Exception {
		SearchFragment f = host(new SearchFragment());
		View root = f.getView();
		GridView words = root.findViewById(R.id.gvHotWords);
		waitFor(() -> words.getAdapter().getCount() > 0);
		// isBack is false while no results are shown.
		assertFalse(f.isBack());
		// A search with an empty key does nothing, so the results layout stays hidden.
		root.findViewById(R.id.btnSearch).performClick();
		assertFalse(shown(root, R.id.resultLayout));
		// Clicking a hot word with a null view fills the key with that word and runs the search.
		words.performItemClick(null, 0, 0);
		assertEquals("青云剑歌", ((TextView) root.findViewById(R.id.etKey)).getText().toString());
		waitFor(() -> names(root).equals(Arrays.asList("青云剑歌")));
		assertEquals(1, tapRow(list(root), 0).getIntExtra("bid", 0));
		// The first isBack call returns true and itself leaves the results, so the hot words show
		// again and a second call returns false.
		assertTrue(f.isBack());
		assertTrue(shown(root, R.id.hotLayout) && !shown(root, R.id.resultLayout));
		assertFalse(f.isBack());
		((TextView) root.findViewById(R.id.etKey)).setText("没有这本书");
		root.findViewById(R.id.btnSearch).performClick();
		waitFor(() -> shown(root, R.id.no_data));
	}

	private static BookListActivity bookList(Intent intent) {
		// setClass points the intent at BookListActivity whatever component it named, using the
		// application as context.
		intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), BookListActivity.class);
		return Robolectric.buildActivity(BookListActivity.class, intent).setup().get();
	}

	@Test
	public void bookListForClassWithFiltersAndForRank() throws Exception {
		BookListActivity a = bookList(new Intent().putExtra("sc", "3").putExtra("bc", "0").putExtra("ctitle", "女生"));
		View root = a.getWindow().getDecorView();
		assertEquals("女生", ((TextView) a.findViewById(R.id.tvTitle)).getText().toString());
		waitFor(() -> names(root).equals(Arrays.asList("凤栖梧桐", "晚风与你", "花间集事")));
		a.findViewById(R.id.radio_p_1).performClick();
		waitFor(() -> names(root).equals(Arrays.asList("晚风与你", "花间集事")));
		// With progress filter 1 the first row is bid 6.
		assertEquals(6, tapRow(list(root), 0).getIntExtra("bid", 0));

		// The "to" extra switches the list to a ranking, whose rows show 1-based rank numbers.
		BookListActivity rank = bookList(new Intent().putExtra("sc", "1").putExtra("to", 2));
		View rankRoot = rank.getWindow().getDecorView();
		waitFor(() -> names(rankRoot).size() == 5);
		assertEquals("都市之巅", names(rankRoot).get(0));
		View row = list(rankRoot).getAdapter().getView(1, null, list(rankRoot));
		// Row index 1 shows rank "2".
		assertEquals("2", ((TextView) row.findViewById(R.id.tvRank)).getText().toString());
		assertTrue(row.findViewById(R.id.tvRank).getVisibility() == View.VISIBLE);
	}

	/** 25 books: a full first page of 20 asks for page 2 at the list end; the short page 2 ends paging. */
	@Test
	public void fullPageLoadsTheNextPageAtTheEnd() throws Exception {
		JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/books.json")),
				StandardCharsets.UTF_8)).getAsJsonObject();
		JsonArray books = data.getAsJsonArray("books");
		// Pads the stub list to 25 books by copying the first eight in turn; for example i = 8
		// copies book 0 as id 9. This assumes the stub file holds at least eight and at most 25
		// books.
		for (int i = books.size(); i < 25; i++) {
			JsonObject b = books.get(i % 8).getAsJsonObject().deepCopy();
			b.addProperty("id", i + 1);
			b.addProperty("name", "书" + (i + 1));
			books.add(b);
		}
		File file = File.createTempFile("books", ".json");
		Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
		server.stop();
		// The server reads this property when it starts, so it is set between stop and start.
		System.setProperty("bookserver.data", file.getPath());
		try {
			server = BookServer.start(PORT);
			BookListActivity a = bookList(new Intent().putExtra("ctitle", "全部"));
			View root = a.getWindow().getDecorView();
			waitFor(() -> names(root).size() == 20);
			ListView lv = list(root);
			// Selecting the last row of the full 20-row page triggers the load of page 2.
			lv.setSelection(19);
			waitFor(() -> names(root).size() == 25);
			lv.setSelection(24);
			// Page 2 held only five books, so reaching its end must ask for nothing more; 500 ms
			// of idling gives a wrong extra load time to show.
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
			assertEquals(25, names(root).size());
		} finally {
			// Clears the property before restarting, so the server goes back to its stub data.
			System.clearProperty("bookserver.data");
			server.stop();
			server = BookServer.start(PORT);
			file.delete();
		}
	}
}
