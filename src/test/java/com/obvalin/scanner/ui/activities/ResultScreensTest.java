/*
 * Builds each result screen straight from an intent, with no scan before it. ResultActivity gets a
 * picture path and a reply string, which ocrPage writes with ' for " and swaps back.
 * ResultCardActivity and AiResultActivity get a ResultCardBean that Gson reads from JSON, after
 * every PIC mark is replaced by the picture path. setUp writes one 64×64 JPEG into the temporary
 * folder for all of them. The tests check text, clipboard, toasts, visibility and the intents the
 * screens start.
 */
package com.obvalin.scanner.ui.activities;

import static com.obvalin.scanner.TestKit.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obvalin.bidaai.ui.activitys.WebActivity;
import com.obvalin.bidaai.utils.ClickGuard;
import com.obvalin.scanner.R;
import com.obvalin.scanner.mvp.model.ResultCardBean;
import com.obvalin.scanner.mvp.views.FreehandView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The result pages: ResultActivity's reply shapes that the OCR flow doesn't give, no scan result, the card page's copy and fold, the object page's goods. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private String picture;

    @Before
    public void setUp() throws Exception {
        picture = jpeg(tmp.getRoot(), 64, 64, 0xDC2828).getPath();
        ClickGuard.isFastClick(View.NO_ID); // no click of another test counts as a repeat
    }

    /** The OCR result page for a reply written with ' for ". */
    private ResultActivity ocrPage(String reply) {
        // The swap is global, so a reply here cannot hold an apostrophe: {'url':'a=<b>'} reaches
        // the page as {"url":"a=<b>"}.
        Intent intent = new Intent().putExtra("filePath", picture).putExtra("result", reply.replace('\'', '"'));
        return Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
    }

    private <T extends Activity> T page(Class<T> cls, String json) {
        // PIC is replaced before the quotes are swapped, so 'innerUrl':'PIC' becomes the temporary
        // JPEG's path.
        ResultCardBean bean = new Gson().fromJson(json.replace("PIC", picture).replace('\'', '"'), ResultCardBean.class);
        return Robolectric.buildActivity(cls, new Intent().putExtra("result_card_activity_bean", bean)).setup().get();
    }

    @Test
    public void ocrRepliesOfOtherShapesBecomeText() {
        String box = "{'width':9,'top':1,'height':5,'left':2}";
        // A reply with a results list whose word holds CAT shows CAT and a newline; img_direction
        // 2 turns the view's orientation to 180.
        ResultActivity cards = ocrPage("{'log_id':1,'img_direction':2,'results_num':1,'results':[{'words_type':'word',"
                + "'words':{'word':'CAT','words_location':" + box + "},'chars':[]}]}");
        assertEquals("CAT\n", text(cards, R.id.result_edit));
        assertEquals(180, ((FreehandView) cards.findViewById(R.id.iv_photo_view)).getOrientation());
        // A reply of no known shape is shown as JSON printed with a two-space indent, with < and >
        // left unescaped.
        assertEquals("{\n  \"url\": \"a=<b>\"\n}", text(ocrPage("{'url':'a=<b>'}"), R.id.result_edit));
        // With no result extra the text stays empty.
        assertEquals("", text(Robolectric.buildActivity(ResultActivity.class, new Intent().putExtra("filePath", picture)).setup().get(), R.id.result_edit));
    }

    @Test
    public void noResultOpensNoPage() {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.showResult(null);
        // A null result starts no activity at all.
        assertNull(shadowOf(scan).getNextStartedActivity());
    }

    @Test
    public void cardPageCopiesRowsAndAllAndFoldsTheImage() {
        ResultCardActivity card = page(ResultCardActivity.class, "{'showType':0,'innerUrl':'PIC','cardList':[{'NAME':'LI LEI'},{'NO':'6222'}]}");
        RecyclerView rows = card.findViewById(R.id.rvResultCard);
        // The second row's icon copies the value alone, 6222, without its key.
        rows.getChildAt(1).findViewById(R.id.ivResultCardValue).performClick();
        assertEquals("6222", clipboard());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        card.findViewById(R.id.tvResultCopy).performClick();
        // Copy-all writes each row as key:value, each with its own newline.
        assertEquals("NAME:LI LEI\nNO:6222\n", clipboard());
        card.findViewById(R.id.tvResultPutImg).performClick();
        assertEquals("打开图片", text(card, R.id.tvResultPutImg));
        assertEquals(View.GONE, card.findViewById(R.id.ivResultCardImg).getVisibility());

        // showType 1 shows fontText in the edit field, and copy takes it whole.
        ResultCardActivity plain = page(ResultCardActivity.class, "{'showType':1,'fontText':'HELLO'}");
        assertEquals("HELLO", text(plain, R.id.edResutltCard));
        plain.findViewById(R.id.tvResultCopy).performClick();
        assertEquals("HELLO", clipboard());
    }

    @Test
    public void objectPageShowsWikiAndOpensGoods() {
        AiResultActivity ai = page(AiResultActivity.class, "{'showType':2,'innerUrl':'PIC','wiki':{'name':'红色','baikeDescription':'主色红色',"
                + "'baikeUrl':'http://127.0.0.1:9/wiki'},'sims':[{'skuId':7,'skuName':'相似图片','imageUrl':'PIC','wareLabel':'红色','skuPrice':'0'}]}");
        assertEquals("红色", text(ai, R.id.tv_title1));
        assertEquals("主色红色", text(ai, R.id.tv_info));
        ai.findViewById(R.id.tv_jump_web).performClick();
        // The wiki link goes to the next activity as the web_url extra.
        assertEquals("http://127.0.0.1:9/wiki", shadowOf(ai).getNextStartedActivity().getStringExtra("web_url"));
        ai.findViewById(R.id.iv_img).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        View goods = ((RecyclerView) ai.findViewById(R.id.recy_shop)).getChildAt(0);
        goods.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_left).performClick(); // 取消
        // The left button only closes the dialog; nothing is started.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(ai).getNextStartedActivity());
        goods.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        // With the shop app not installed, the right button toasts and opens WebActivity, titled
        // with the sku name and with the skuId 7 in its URL.
        assertEquals("您未安装京东App", ShadowToast.getTextOfLatestToast());
        Intent web = shadowOf(ai).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("相似图片", web.getStringExtra("web_title"));
        assertTrue(web.getStringExtra("web_url").contains("7"));

        PackageInfo shop = new PackageInfo();
        shop.packageName = "com.jingdong.app.mall";
        // Installing a package of that name in the shadow PackageManager turns the same tap into
        // an intent aimed at it, with the skuId in its data.
        shadowOf(ai.getPackageManager()).installPackage(shop);
        goods.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();
        Intent app = shadowOf(ai).getNextStartedActivity();
        assertEquals("com.jingdong.app.mall", app.getPackage());
        assertTrue(app.getDataString().contains("7"));
    }

    @Test
    public void objectPageWithoutWikiOrGoods() {
        AiResultActivity ai = page(AiResultActivity.class, "{'showType':2,'sims':[]}");
        // With no wiki the info line shows the failure text, and an empty sims list hides the
        // goods block.
        assertEquals("百科识别失败，请稍候再试", text(ai, R.id.tv_info));
        assertEquals(View.GONE, ai.findViewById(R.id.rl_shop).getVisibility());
        // The link still starts an activity, only without web_url.
        ai.findViewById(R.id.tv_jump_web).performClick();
        assertNull(shadowOf(ai).getNextStartedActivity().getStringExtra("web_url")); // the web page then says it has no URL
    }
}
