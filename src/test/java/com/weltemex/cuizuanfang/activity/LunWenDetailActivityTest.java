/*
 * Tests LunWenDetailActivity, the article screen with its comments, plus CommentActivity, which
 * lists the user's own comments. open builds the screen for an article id and waits until the
 * title and the expected number of comment rows have loaded. row inflates a comment row from the
 * adapter, and send types text and taps send. detail, firstComment and comment go straight to
 * TestServer to seed or check what the server holds. Each test works on a different article id.
 */
package com.weltemex.cuizuanfang.activity;

import static com.weltemex.cuizuanfang.TestServer.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weltemex.cuizuanfang.R;
import com.weltemex.cuizuanfang.TestServer;
import com.weltemex.cuizuanfang.app.CuiZuanFangApp;
import com.weltemex.cuizuanfang.model.User;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LunWenDetailActivityTest {
    /**
     * Set by open; row, commentLiked and the tests' waits read this article's comment list.
     */
    private ListView comments;

    private LunWenDetailActivity open(String id, int count) throws Exception {
        TestServer.get();
        LunWenDetailActivity activity = Robolectric.buildActivity(LunWenDetailActivity.class,
                new Intent().putExtra("lunwenid", id)).setup().get();
        comments = activity.findViewById(R.id.lv_pinglun);
        // Title and comments load separately, so both are waited for; count is the rows expected
        // on the first page, for example 10 when 11 comments exist.
        waitFor(() -> text(activity, R.id.tv_title).length() > 0 && comments.getAdapter().getCount() == count);
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The article's likes: the rows of the comments have a tv_zan too. */
    private static String likes(Activity activity) {
        return ((TextView) activity.findViewById(R.id.rl_zan).findViewById(R.id.tv_zan)).getText().toString();
    }

    private View row(int position) {
        // Builds a new row view on each call, with no view to reuse, so it reflects the adapter's
        // data at that moment.
        return comments.getAdapter().getView(position, null, comments);
    }

    /** The like icon of the first comment, as the screen knows it. */
    private int commentLiked() {
        // The resource id the icon was made from; tests compare it with xiaozan (liked) and
        // xiaozan1 (not liked).
        return shadowOf(((ImageView) row(0).findViewById(R.id.iv_pinglunzan)).getDrawable()).getCreatedFromResId();
    }

    private static void send(Activity activity, String text) {
        ((EditText) activity.findViewById(R.id.et_pinglun)).setText(text);
        activity.findViewById(R.id.tv_send).performClick();
    }

    private static JSONObject detail(String id) throws Exception {
        // Sent without a token: the article is read the same way by any user.
        return TestServer.post("{\"RequestType\":\"PaperDetail\",\"id\":\"" + id + "\"}", null).getJSONObject("result");
    }

    private static JSONObject firstComment(String id) throws Exception {
        // Page 1 with sort "1"; the first comment on it.
        return TestServer.post("{\"RequestType\":\"PaperComment\",\"id\":\"" + id + "\",\"page\":1,\"sort\":\"1\"}", null)
                .getJSONArray("result").getJSONObject(0);
    }

    private static void comment(String id, String text) throws Exception {
        User user = CuiZuanFangApp.getLoginUser();
        // Seeds a comment as the logged-in user without using the screen.
        TestServer.post(String.format("{\"RequestType\":\"Comment\",\"userid\":\"%s\",\"paperid\":\"%s\",\"commentinfo\":\"%s\"}",
                user.getId(), id, text), user.getToken());
    }

    @Test
    public void opensAnArticle() throws Exception {
        LunWenDetailActivity activity = open("3", 0);
        assertEquals("和田玉的产地", text(activity, R.id.tv_title));
        // Article 3 comes with this date and two images from the server's data, and has no
        // comments.
        assertEquals("2026-03-18", text(activity, R.id.tv_time));
        assertEquals(2, ((ListView) activity.findViewById(R.id.lv_lunwenimg)).getAdapter().getCount());
        assertEquals("(共0条评论)", text(activity, R.id.tv_commentcount));
    }

    @Test
    public void commentsInTheSortOrderAsked() throws Exception {
        TestServer.newUser("secret1");
        LunWenDetailActivity activity = open("4", 0);
        send(activity, "第一条");
        waitFor(() -> comments.getAdapter().getCount() == 1);
        send(activity, "第二条");
        waitFor(() -> comments.getAdapter().getCount() == 2);
        // Newest comments come first, so the second one is on top; tv_sort switches to oldest
        // first.
        assertEquals("第二条", ((TextView) row(0).findViewById(R.id.tv_plcontent)).getText().toString());
        activity.findViewById(R.id.tv_sort).performClick();
        waitFor(() -> ((TextView) row(0).findViewById(R.id.tv_plcontent)).getText().toString().equals("第一条"));
        // The server counts both comments.
        assertEquals("2", detail("4").getString("commentcount"));
    }

    @Test
    public void aCommentAfterPageTwoReloadsFromPageOne() throws Exception {
        TestServer.newUser("secret1");
        for (int i = 1; i <= 11; i++) {
            comment("10", "评论" + i);
        }
        LunWenDetailActivity activity = open("10", 10);
        // Loads page two, giving all 11; sending a comment then reloads from page one, so 12
        // comments show as a page of 10 with the new one on top.
        activity.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 11);
        send(activity, "新评论");
        waitFor(() -> ((TextView) row(0).findViewById(R.id.tv_plcontent)).getText().toString().equals("新评论"));
        assertEquals(10, comments.getAdapter().getCount());
    }

    @Test
    public void aPageOfCommentsThatFailsIsAskedForAgain() throws Exception {
        TestServer.newUser("secret1");
        for (int i = 1; i <= 11; i++) {
            comment("11", "评论" + i);
        }
        LunWenDetailActivity activity = open("11", 10);
        // Makes the next PaperComment request fail; the failed page shows 加载失败, and the second
        // click asks for the same page again, reaching 11 rows.
        TestServer.get().failNext("PaperComment");
        activity.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> text(activity, R.id.tv_loadmore).equals("加载失败"));
        activity.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> comments.getAdapter().getCount() == 11);

        // CommentActivity lists this user's 11 comments and must retry a failed MyComments page
        // the same way.
        CommentActivity mine = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ListView list = mine.findViewById(R.id.lv_comment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        TestServer.get().failNext("MyComments");
        mine.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> text(mine, R.id.tv_loadmore).equals("加载失败"));
        mine.findViewById(R.id.rl_loadmore).performClick();
        waitFor(() -> list.getAdapter().getCount() == 11);
    }

    @Test
    public void repliesToAComment() throws Exception {
        TestServer.newUser("secret1");
        comment("9", "好文");
        LunWenDetailActivity activity = open("9", 1);
        // Tapping the row's reply link makes the next send a reply to that comment.
        row(0).findViewById(R.id.tv_pinglun).performClick();
        send(activity, "同意");
        // The reply shows as the one child in the row's ll, and the server's comment count stays
        // at 1, so replies are not counted as comments.
        waitFor(() -> ((LinearLayout) row(0).findViewById(R.id.ll)).getChildCount() == 1);
        assertEquals("同意", ((TextView) row(0).findViewById(R.id.tv_content)).getText().toString());
        assertEquals("1", detail("9").getString("commentcount"));
    }

    @Test
    public void likesAndUnlikes() throws Exception {
        TestServer.newUser("secret1");
        comment("5", "好文");
        LunWenDetailActivity activity = open("5", 1);
        // Each tap on rl_zan toggles the article's like, and the server's supportcount follows: 1,
        // then 0.
        activity.findViewById(R.id.rl_zan).performClick();
        waitFor(() -> likes(activity).equals("1"));
        assertEquals("1", detail("5").getString("supportcount"));
        activity.findViewById(R.id.rl_zan).performClick();
        waitFor(() -> likes(activity).equals("0"));
        assertEquals("0", detail("5").getString("supportcount"));

        // The comment's like icon toggles between xiaozan and xiaozan1, and the comment's server
        // count follows.
        row(0).findViewById(R.id.iv_pinglunzan).performClick();
        waitFor(() -> commentLiked() == R.drawable.xiaozan);
        assertEquals("1", firstComment("5").getString("supportcount"));
        row(0).findViewById(R.id.iv_pinglunzan).performClick();
        waitFor(() -> commentLiked() == R.drawable.xiaozan1);
        assertEquals("0", firstComment("5").getString("supportcount"));
    }

    @Test
    public void listsMyCommentsAndOpensTheirArticle() throws Exception {
        TestServer.newUser("secret1");
        comment("8", "我的评论");
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_comment);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        View mine = list.getAdapter().getView(0, null, list);
        assertEquals("我的评论", ((TextView) mine.findViewById(R.id.tv_pinglun)).getText().toString());
        // Clicking one of my comments opens its article, passing id 8 as lunwenid.
        list.performItemClick(mine, 0, 0);
        assertEquals("8", shadowOf(activity).getNextStartedActivity().getStringExtra("lunwenid"));
    }

    @Test
    public void emptyOrLoggedOutCommentIsRefused() throws Exception {
        TestServer.newUser("secret1");
        LunWenDetailActivity activity = open("6", 0);
        send(activity, "");
        assertEquals("请填写回复内容", ShadowToast.getTextOfLatestToast());
        // An empty User counts as logged out, so the screen refuses before sending.
        CuiZuanFangApp.setUser(new User());
        send(activity, "没登录");
        assertEquals("先登录才能回复哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("0", detail("6").getString("commentcount"));
    }

    @Test
    public void likeNeedsALogin() throws Exception {
        TestServer.newUser("secret1");
        comment("7", "好文");
        String like = "{\"RequestType\":\"CommentSupport\",\"commentid\":\"" + firstComment("7").getString("commentid") + "\"}";
        // Without a token the server answers resultstutas "0" to a like.
        assertEquals("0", TestServer.post(like, null).getString("resultstutas"));
        CuiZuanFangApp.setUser(new User());
        LunWenDetailActivity activity = open("7", 1);
        // Logged out, the screen refuses the like locally, and neither the article's count nor the
        // comment's count changes.
        activity.findViewById(R.id.rl_zan).performClick();
        assertEquals("先登录才能点赞哦~", ShadowToast.getTextOfLatestToast());
        assertEquals("0", detail("7").getString("supportcount"));
        assertEquals("0", firstComment("7").getString("supportcount"));
    }
}
