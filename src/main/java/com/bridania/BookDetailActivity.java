/*
 * Shows one book's detail page. It reads the book id from the launching intent, fetches the detail
 * on a worker thread, and hands each result back through a main-thread Handler, where the message
 * code picks the UI step to run. Once the detail arrives, CreatePageInfo fills the views and then
 * starts comment loading, shows the first page of related books, inserts a local book record and
 * prefetches the first chapter. Buttons start reading, toggle the shelf entry in DbHelper, page
 * through related books, open the chapter and comment lists, and like a comment. The position
 * field ties a like tap to its server reply, and isFirst separates the first comment load from
 * reloads on later resumes.
 */
package com.bridania;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.bridania.adapter.BookCommentAdapter;
import com.bridania.adapter.BookDetailGridImgAdapter;
import com.bridania.comp.BookDetailUtils;
import com.bridania.comp.UserUtils;
import com.bridania.entities.AppBookDetail;
import com.bridania.entities.AppBookDetailMore;
import com.bridania.entities.AppChapterDetail;
import com.bridania.entities.AppComment;
import com.bridania.entities.AppCommentDetail;
import com.bridania.entities.IBookEntity;
import com.bridania.entities.IChapterEntity;
import com.bridania.entities.ReadSettingEntity;
import com.bridania.entities.User;
import com.bridania.entities.ZheStatus;
import com.bridania.entities.constant.MyConstant;
import com.bridania.entities.constant.StatusCodeConstant;
import com.bridania.local.CatalogLocal;
import com.bridania.local.UserLocal;
import com.bridania.readhelper.DbHelper;
import com.bridania.utils.FileHelper;
import com.bridania.utils.HtmlUtil;
import com.bridania.utils.MyUtil;
import com.bridania.widget.DefaultLoadDialog;
import com.bridania.widget.LoadDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Date;
import java.util.List;

import org.jsoup.helper.StringUtil;

public class BookDetailActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Written by the worker thread in initBookInfo and read on the main thread after
     * HANDLER_INIT_BOOK_INFO; it stays null until the first fetch returns, and only CreatePageInfo
     * copies bName, firstId and cover out of it.
     */
    private AppBookDetailMore detail;
    private int bid;
    FileHelper fileHelper;
    private DbHelper dbHelper;

    /**
     * Id of the book's first chapter, copied from detail.FirstCid; it stays 0 until the page
     * loads, which keeps the free-read button and downFirstChapter from acting.
     */
    private int firstId;
    private Button readFav;
    private String bName;
    private String cover;
    private BookCommentAdapter bookCommentAdapter;
    private GridView relateList;
    private BookDetailGridImgAdapter relateAdapter;
    private TextView tvBookDesc;
    private TextView tvDispay;
    private TextView tvMoreComment;
    private TextView tvMoreComment1;
    private View noCommentView;
    private View moreCommentView;
    private ScrollView sPanel;
    /**
     * Collapsed height of the description; HANDLER_BOOK_DESC_CHANGE compares the laid-out line
     * count against it to decide whether the expand toggle appears.
     */
    private final int maxLines = 4;
    private Dialog dlog;
    private View errorView;
    /**
     * 1-based page into detail.RelateBooks; the more button increments it, and initRelateBook
     * wraps it back to 1 once it passes the end of the list.
     */
    private int currentRelatePage = 1;
    private Dialog loadDialog;
    /**
     * Index of the comment whose like request is in flight, or -1 when none is; onClick ignores
     * new like taps until parseCommendData resets it, so at most one like request runs at a time.
     */
    private int position = -1;
    /**
     * True until the first comment result is shown; onResume skips initComment while it is true
     * because CreatePageInfo starts that load itself, and CreateComment scrolls to the top only on
     * that first result.
     */
    private boolean isFirst = true;
    private static final int HANDLER_INIT_BOOK_INFO = 1;
    private static final int HANDLER_GOTO_WRITE_COMMENT = 3;
    private static final int HANDLER_INIT_COMMENT = 2;
    private static final int HANDLER_BOOK_DESC_CHANGE = 4;
    private static final int HANDLER_PARSE_COMMEND = 5;
    /**
     * Built during activity construction, so it runs on the main thread; worker threads pass
     * results here as Message.what plus msg.obj. Every message first dismisses dlog, and if the
     * activity is finishing it also dismisses loadDialog and drops the message.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dlog.dismiss();
            if (isFinishing()) {
                loadDialog.dismiss();
                return;
            }
            switch (msg.what) {
                case HANDLER_INIT_BOOK_INFO:
                    // A null detail, or one without a Name, counts as a failed fetch: the scroll
                    // content is swapped for the error view, and tapping that view retries.
                    if (detail == null || detail.Name == null) {
                        sPanel.setVisibility(View.GONE);
                        errorView.setVisibility(View.VISIBLE);
                    } else {
                        errorView.setVisibility(View.GONE);
                        sPanel.setVisibility(View.VISIBLE);
                        CreatePageInfo();
                    }
                    break;
                case HANDLER_INIT_COMMENT:
                    CreateComment(msg.obj);
                    break;
                case HANDLER_GOTO_WRITE_COMMENT:
                    goToWriteComment();
                    break;
                case HANDLER_BOOK_DESC_CHANGE:
                    // Reached through tvBookDesc.post after the text is set, so the count comes
                    // from the laid-out text; a count of 5 against maxLines 4 shows the toggle and
                    // ellipsizes the end, while 4 or fewer hides it.
                    if (tvBookDesc.getLineCount() > maxLines) {
                        tvDispay.setVisibility(View.VISIBLE);
                        tvBookDesc.setEllipsize(TextUtils.TruncateAt.END);
                    } else {
                        tvDispay.setVisibility(View.GONE);
                    }
                    break;
                case HANDLER_PARSE_COMMEND:
                    parseCommendData(msg.obj);
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookdetail);
        fileHelper = new FileHelper(this);
        dbHelper = DbHelper.Instance(this);
        loadDialog = new LoadDialog(this, R.style.dialog);

        sPanel = (ScrollView)findViewById(R.id.scrollPanel);
        // Kept hidden until a successful fetch makes it visible in the handler.
        sPanel.setVisibility(View.GONE);
        tvBookDesc = (TextView)findViewById(R.id.bookDesc);
        tvBookDesc.setMaxLines(maxLines);
        tvMoreComment = (TextView)findViewById(R.id.txtMoreComment);
        tvMoreComment1 = (TextView)findViewById(R.id.txtMoreComment1);
        // Shows a total of 0 until a comment result supplies totalCount.
        tvMoreComment1.setText(String.format(getString(R.string.more_comment1), "0"));
        tvDispay = (TextView)findViewById(R.id.display);
        // The tag holds the expanded state as a Boolean; the click handler casts and unboxes it,
        // so it must be set before any tap.
        tvDispay.setTag(false);
        tvDispay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean isOpen = (Boolean)tvDispay.getTag();
                Drawable nav_up;
                // Expanded collapses back to maxLines, collapsed raises the limit to 100 lines;
                // the tag is flipped at the end so the next tap reverses the step.
                if(isOpen){
                    tvBookDesc.setMaxLines(maxLines);
                    tvDispay.setText(getString(R.string.display));
                    nav_up=getResources().getDrawable(R.drawable.none);
                }else{
                    tvBookDesc.setMaxLines(100);
                    tvDispay.setText(getString(R.string.retract));
                    nav_up=getResources().getDrawable(R.drawable.none);
                }
                // setCompoundDrawables draws nothing unless bounds are set, unlike the
                // WithIntrinsicBounds variant, so the drawable is sized to its minimum width and
                // height first.
                nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
                tvDispay.setCompoundDrawables(null, null, nav_up, null);
                tvDispay.setTag(!isOpen);
            }
        });
        findViewById(R.id.btnMoreRelateBook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Advancing past the last page is handled inside initRelateBook, which wraps back
                // to page 1.
                currentRelatePage++;
                initRelateBook();
            }
        });
        findViewById(R.id.btnFreeRead).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // firstId is positive only after CreatePageInfo has run on a successful fetch, so
                // detail is non-null whenever the extras below read it.
                if(bid > 0 && firstId > 0) {

                    Intent intent = new Intent();
                    intent.putExtra("cid", firstId);
                    intent.putExtra("bid", bid);
                    intent.putExtra("cover", cover);
                    intent.putExtra("bname", bName);
                    intent.putExtra("bintroduce", detail.Introduction);
                    // Sends 1 for a priced book (BookPrice above 0) and 0 otherwise.
                    intent.putExtra("bookingclass", detail.BookPrice > 0 ? 1 : 0);
                    intent.putExtra("author", detail.Author);
                    intent.putExtra("lastChapterId", detail.LastCid);
                    intent.putExtra("bookStatus", detail.Status);
                    intent.putExtra("continueread", true);
                    intent.setClass(BookDetailActivity.this, ReadActivity.class);
                    // If a ReadActivity is already in the task, the activities above it are closed
                    // and it receives this intent, instead of another reader being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }else{
                    Toast.makeText(BookDetailActivity.this, "书籍信息获取错误",Toast.LENGTH_SHORT).show();
                }
            }
        });
        readFav = (Button)findViewById(R.id.btnAddBookshelf);
        readFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shelf state is read back from the button label set by isBookShelf and by the two
                // branches below, so label and database agree only while those stay in step.
                if(readFav.getText().toString().equals(getString(R.string.NoFaved))) {
                    // bName and cover are null until the detail has loaded, so adding to the shelf
                    // is refused with a wait message until then.
                    if(bName == null || cover == null){
                        Toast.makeText(BookDetailActivity.this, "请稍后", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The shelf row is created with the first chapter as its chapter id, then the
                    // book's status and last chapter id are passed to updateBookShelfNeedUpdate.
                    dbHelper.setBookShelf(bid, detail.Author, bName, firstId, 0, "", cover, 0.1f, new Date(), true);
                    dbHelper.updateBookShelfNeedUpdate(bid, detail.Status, detail.LastCid);
                    Toast.makeText(BookDetailActivity.this, "已加入书架", Toast.LENGTH_SHORT).show();
                    readFav.setText(R.string.Faved);
                    // The cache service is started by action; setPackage makes the intent
                    // explicit, which Android requires for starting services.
                    Intent intent = new Intent("com.bridania.service.action.CACHEBOOK_SERVICE");
                    intent.setPackage(getPackageName());
                    startService(intent);
                }else{
                    dbHelper.deleteShelfBook(bid);
                    Toast.makeText(BookDetailActivity.this, "成功从书架上删除", Toast.LENGTH_SHORT).show();
                    readFav.setText(R.string.NoFaved);
                    // Removing the book also drops its entry from CatalogLocal.
                    CatalogLocal.getInstance().remove(bid);
                }
                // Raised on both branches so code reading this application-wide flag sees that the
                // shelf changed.
                MApplication.isBookshelfChange = true;
            }
        });

        // The activity itself is passed a second time; onClick below expects like taps whose view
        // tag holds the row index.
        bookCommentAdapter = new BookCommentAdapter(this, this);
        ListView commentList = (ListView)findViewById(R.id.commentList);
        commentList.setAdapter(bookCommentAdapter);

        relateList = (GridView)findViewById(R.id.relateBookList);
        relateAdapter = new BookDetailGridImgAdapter(this);
        relateList.setAdapter(relateAdapter);
        // Opening a related book starts another instance of this same activity, so detail pages
        // stack on each other.
        relateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("bid", relateAdapter.getItem(position).getBId());
                intent.setClass(BookDetailActivity.this, BookDetailActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.btnMoreChapter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("bid", bid);
                intent.putExtra("bname", bName);
                intent.putExtra("author", detail.Author);
                intent.putExtra("lastChapterId", detail.LastCid);
                intent.putExtra("bookStatus", detail.Status);
                intent.putExtra("cover", cover);
                intent.setClass(BookDetailActivity.this, BookDetailChapterMoreActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        moreCommentView = findViewById(R.id.btnMoreComment);
        moreCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("bid", bid);
                intent.putExtra("bname", bName);
                intent.setClass(BookDetailActivity.this, BookCommentListActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
        noCommentView = findViewById(R.id.noComment);
        noCommentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWriteComment();
            }
        });
        findViewById(R.id.writeComment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToWriteComment();
            }
        });
        ((TextView)findViewById(R.id.tvTitle)).setText(R.string.bookdetails);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        Button btnRight = (Button)findViewById(R.id.btnRight);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setText("");
        btnRight.setBackground(getResources().getDrawable(R.drawable.bookshelf));
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BookDetailActivity.this, MainActivity.class);
                intent.putExtra("toBookshelf", true);
                // CLEAR_TOP with SINGLE_TOP returns to the existing MainActivity (onNewIntent)
                // instead of stacking or rebuilding one, and the extra asks it to show the bookshelf.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
            }
        });

        // dlog covers loading the book info, while loadDialog covers like requests.
        dlog = new DefaultLoadDialog(this, R.style.loading_dialog);
        errorView = findViewById(R.id.error);
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                errorView.setVisibility(View.GONE);
                dlog.show();
                initBookInfo();
            }
        });
        bid = getIntent().getIntExtra("bid", 0);
        // Without a positive bid no fetch starts and only the error view shows.
        if(bid > 0){
            dlog.show();
            initBookInfo();
        }else{
            errorView.setVisibility(View.VISIBLE);
        }
    }

    private void goToWriteComment() {
        // No user, or a user id of 0 or less, counts as logged out; login is started for a result,
        // and onActivityResult posts HANDLER_GOTO_WRITE_COMMENT so this method runs again after a
        // successful login.
        if (UserLocal.getInstance().getUser() == null || UserLocal.getInstance().getUser().getId() <= 0) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, StatusCodeConstant.LOGIN_REQUEST_CODE);
        } else {
            Intent intent = new Intent(this, WriteCommentActivity.class);
            intent.putExtra("bookId", bid);
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        // The shelf label is refreshed on every resume because another screen may have changed the
        // shelf; comments are reloaded only after the first load, for example when returning from
        // WriteCommentActivity.
        isBookShelf();
        if (!isFirst) {
            initComment();
        }
        ReadSettingEntity readSetting = new ReadSettingEntity(this);
        RelativeLayout coverDark = (RelativeLayout) findViewById(R.id.dayNightCover);
        // The night overlay follows the saved reading setting each time the page resumes.
        if (readSetting.GetNightStatus())
            coverDark.setVisibility(RelativeLayout.VISIBLE);
        else
            coverDark.setVisibility(RelativeLayout.GONE);
        super.onResume();
    }

    /**
     * 判断该书是否已经保存到了书架上
     *
     */
    private void isBookShelf() {
        // A null row from getBookShelf means the book is not on the shelf.
        if(dbHelper.getBookShelf(bid) == null){
            readFav.setText(R.string.NoFaved);
        }else{
            readFav.setText(R.string.Faved);
        }
    }

    /**
     * 获取书籍信息
     */
    private void initBookInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The network call runs off the main thread; the result travels through the detail
                // field, and the message carries no payload.
                detail = BookDetailUtils.getBookDetail(bid);
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT_BOOK_INFO));
            }
        }).start();
    }

    /**
     * 获取最新评论
     */
    private void initComment() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Requests page 1 with BOOK_DETAIL_COMMENT_SHOW_NUM entries; the untyped result
                // rides in msg.obj and CreateComment checks its type.
                Object result = BookDetailUtils.getComment(bid, 1, MyConstant.BOOK_DETAIL_COMMENT_SHOW_NUM);
                handler.sendMessage(handler.obtainMessage(HANDLER_INIT_COMMENT, result));
            }
        }).start();
    }

    /**
     * 生成页面信息
     */
    private void CreatePageInfo() {
        // These three fields gate the free-read, shelf and first-chapter paths, which stay
        // inactive until set here.
        bName = detail.Name;
        firstId = detail.FirstCid;
        cover = detail.CoverBigUrl;
        TextView txt = (TextView)findViewById(R.id.bookName);
        txt.setText(detail.Name);
        txt = (TextView)findViewById(R.id.bookAuthor);
        txt.setText(String.format(getString(R.string.author), detail.Author));
        txt = (TextView)findViewById(R.id.bookBClass);
        txt.setText(String.format(getString(R.string.book_class), detail.BClassName));
        txt = (TextView)findViewById(R.id.bookClick);
        txt.setText(String.format(getString(R.string.click), detail.Click));
        txt = (TextView)findViewById(R.id.bookWords);
        txt.setText(String.format(getString(R.string.words), detail.Words));
        txt = (TextView)findViewById(R.id.bookStatus);
        if (detail.Status == 1) {
            txt.setText(R.string.book_status_yes);
        } else {
            txt.setText(R.string.book_status_no);
        }
        // A blank introduction shows the placeholder string; otherwise the HTML is turned into
        // text by HtmlUtil before being placed into the HTML template.
        if(StringUtil.isBlank(detail.Introduction)){
            tvBookDesc.setText(Html.fromHtml(getString(R.string.content_introduction, getString(R.string.not))));
        }else{
            String introduction = HtmlUtil.getTextFromHtml(detail.Introduction);
            tvBookDesc.setText(Html.fromHtml(getString(R.string.content_introduction, introduction)));
        }
        // Deferred with post so the line count is read after the new text has gone through layout.
        tvBookDesc.post(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_BOOK_DESC_CHANGE);
            }
        });
        txt = (TextView)findViewById(R.id.bookCopyright);
        txt.setText(Html.fromHtml(getString(R.string.copyright, getString(R.string.app_name))));
        txt = (TextView)findViewById(R.id.disclaimerContent);
        txt.setText(Html.fromHtml(getString(R.string.disclaimer_content, getString(R.string.app_name))));
        txt = (TextView)findViewById(R.id.bookPutaway);
        txt.setText(String.format(getString(R.string.putaway), detail.OnlineDate));
        txt = (TextView)findViewById(R.id.bookTotalChapter);
        txt.setText(String.format(getString(R.string.book_total_chapter), detail.TotalChapter));
        ImageView ivCover = (ImageView)findViewById(R.id.bookCover);
        ImageLoader.getInstance().displayImage(cover, ivCover);
        // Starts the comment request and shows the first related page, which is sliced from detail
        // without a network call.
        initComment();
        initRelateBook();
        DbHelper dbHelper = DbHelper.Instance(this);
        // A local book record is inserted only when selectBook finds none, so revisiting a book
        // adds no duplicate; the site book id is set to the same bid.
        if(dbHelper.selectBook(bid) == null){
            MyUtil.log("down from web bookid:" + bid);
            IBookEntity entity = new IBookEntity();
            entity.ID = bid;
            entity.Author = detail.Author;
            entity.SiteBookID = bid;
            entity.ChapterCount = detail.TotalChapter;
            entity.Name = detail.Name;
            entity.ImageUrl = detail.CoverBigUrl;
            entity.Information = detail.Introduction;
            dbHelper.insertBook(entity);
        }
        downFirstChapter();
    }

    /**
     * 初始化相关书籍
     */
    private void initRelateBook() {
        List<AppBookDetail> books = detail.RelateBooks;
        if (books != null && books.size() > 0) {
            // With a page size of 3 and 7 books, page 3 gives start 6 and end 9, clamped below to
            // 7; page 4 gives start 9, which is at least 7, so it wraps to page 1 and shows
            // indices 0 to 2.
            int start = (currentRelatePage - 1) * MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
            int end = start + MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
            if (start >= books.size()) {
                start = 0;
                end = MyConstant.BOOK_DETAIL_RELATE_SHOW_NUM;
                currentRelatePage = 1;
            }
            // subList takes an exclusive end that may not exceed the size, so end is clamped to
            // the list size.
            if (end >= books.size()) {
                end = books.size();
            }
            List<AppBookDetail> tmp = books.subList(start, end);
            relateAdapter.setData(tmp);
        }
    }

    /**
     * 初始化和刷新评论列表
     */
    private void CreateComment(Object obj) {
        // A null result leaves the list, the totals and the empty-state views as they are.
        if (obj == null) {
            return;
        }
        if (obj instanceof AppComment) {
            AppComment comment = (AppComment) obj;
            List<AppCommentDetail> data = comment.commentList;
            // A null or empty list keeps any comments already shown, while the totals still
            // update.
            if (null != data && !data.isEmpty()) {
                bookCommentAdapter.setData(data);
            }
            tvMoreComment.setText(String.format(getString(R.string.more_comment), String.valueOf(comment.totalCount)));
            tvMoreComment1.setText(String.format(getString(R.string.more_comment1), String.valueOf(comment.totalCount)));
        }
        // Visibility follows the adapter count rather than this response, so an empty refresh
        // after earlier comments still shows the list.
        if (bookCommentAdapter.getCount() > 0) {
            noCommentView.setVisibility(View.GONE);
            moreCommentView.setVisibility(View.VISIBLE);
        } else {
            noCommentView.setVisibility(View.VISIBLE);
            moreCommentView.setVisibility(View.GONE);
        }
        MyUtil.log("y：" + sPanel.getScrollY());
        // Only on the first comment result is the panel reset to the top, and isFirst is cleared
        // so onResume starts reloading comments afterwards.
        if(isFirst){
            isFirst = false;
            sPanel.scrollTo(0,0);
            sPanel.smoothScrollTo(0,0);
            sPanel.postInvalidate();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful login return continues to the write screen; going through the handler
        // runs it as a separate main-thread message.
        if (requestCode == StatusCodeConstant.LOGIN_REQUEST_CODE && resultCode == StatusCodeConstant.LOGIN_RESULT_CODE) {
            handler.sendEmptyMessage(HANDLER_GOTO_WRITE_COMMENT);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 下载第一章
     */
    private void downFirstChapter(){
        // Prefetch is skipped without valid ids, when the first chapter is already in the database
        // and on disk, or when no user is logged in, since the request needs a user id.
        if(bid <= 0 || firstId <= 0){
            return;
        }
        if(dbHelper.findFristChapter(bid) != null && fileHelper.isExist(bid, firstId)){
            return;
        }
        final User user = UserLocal.getInstance().getUser();
        if(user == null || user.getId() <= 0){
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Object obj = BookDetailUtils.GetChapterDetail(bid, firstId, user.getId(), 0);
                    // Nothing is stored once the activity is finishing.
                    if (isFinishing()){
                        return;
                    }
                    if(obj != null && obj instanceof AppChapterDetail){
                        AppChapterDetail chapterDetail =  (AppChapterDetail)obj;
                        // A chapter marked Vip 1 and NoBooking 1 is logged and not saved.
                        if (chapterDetail.Vip == 1 && chapterDetail.NoBooking == 1) {
                            MyUtil.log("书(限时免费)：" + bid +" 已到收费章节：" + firstId);
                            return;
                        }
                        MyUtil.log("获取到章节内容：" + firstId);
                        IChapterEntity chapter = IChapterEntity.of(chapterDetail);
                        String filepath = fileHelper.createLocalChapter(bid, chapter.ID, chapterDetail.Content);
                        if(TextUtils.isEmpty(filepath)) {
                            dbHelper.insertChapter(chapter);
                        }

                    }
                }catch (Exception e){
                    // Any exception only prints its stack trace; the page itself does not depend
                    // on this prefetch.
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed so their windows are not left attached, and pending handler
        // messages are removed so none runs against the destroyed views.
        dlog.dismiss();
        loadDialog.dismiss();
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tvCommends:
                // While a like is in flight, further taps return here until parseCommendData
                // resets position.
                if(position > -1){
                    return;
                }
                // The cast unboxes the Integer tag holding the tapped row's index.
                position = (int) v.getTag();
                AppCommentDetail comment = bookCommentAdapter.getItem(position);
                commend(comment.id);
                break;
        }
    }

    /**
     * 点赞评论
     */
    private void commend(final int cId) {
        if(loadDialog == null){
            loadDialog = new LoadDialog(this, R.style.dialog);
        }
        loadDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                User user = UserLocal.getInstance().getUser();
                // Without a logged-in user the request is sent with user id 0.
                int uId = user != null ? user.getId():0;
                ZheStatus zheStatus = UserUtils.commend(uId, cId);
                handler.sendMessage(handler.obtainMessage(HANDLER_PARSE_COMMEND, zheStatus));
            }
        }).start();
    }

    /**
     * On success the liked comment's AgreeTotal is raised by one locally using the saved position,
     * rather than reloading the list; every outcome, including a null result, dismisses loadDialog
     * and clears position so the next like can start.
     */
    private void parseCommendData(Object data){
        if(data == null){
            Toast.makeText(this, R.string.error_network, Toast.LENGTH_SHORT).show();
        }else{
            ZheStatus zheStatus = (ZheStatus)data;
            if(zheStatus.getErrStatus() != StatusCodeConstant.CODE_SUCCESS){
                Toast.makeText(this, zheStatus.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }else{
                AppCommentDetail comment = bookCommentAdapter.getItem(position);
                comment.AgreeTotal++;
                bookCommentAdapter.notifyDataSetChanged();
                Toast.makeText(this, "点赞成功", Toast.LENGTH_SHORT).show();
            }
        }
        loadDialog.dismiss();
        position = -1;
    }
}
