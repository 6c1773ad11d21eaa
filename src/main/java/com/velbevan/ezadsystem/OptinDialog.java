/*
 * Builds a title-less consent dialog in the constructor: a header, a web view showing an HTML
 * notice with the app's name filled in, and a Cancel/OK button bar, stacked in a RelativeLayout.
 * Clicks go to CancelClickListener and ConfirmClickListener, and page events go to
 * DialogViewListener; each is given this dialog. All panel colors share one alpha taken from the
 * manager's opacity setting. Any exception during construction is logged, and the dialog keeps
 * whatever was set before it.
 */
package com.velbevan.ezadsystem;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.Html;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velbevan.ezadsystem.util.AdUtil;

public class OptinDialog extends Dialog {

    /**
     * Korean-language consent notice. Both _APP_NAME_ markers are replaced at build time. Two
     * links use the appcmd scheme: donotexpose, and optoutpage, whose page parameter is
     * percent-encoded. The privacy link opens in a new target.
     */
    private static final String DIALOG_HTML =

        "<html><body style='margin:0;'> " +
        "<style type='text/css'> " +
        ".txt_c01_ {padding:10px; background:#00000000; font-size:12px;} " +
        ".txt01_ {color:#aaa;} " +
        ".txt02_ {color:#aaa;} " +
        ".txt03_ {padding:0; margin:0;} " +
        ".txt03_ li {list-style:none; line-height:13px; font-size:11px;" +
        " text-indent:-10px; padding-left:10px; color:#999;} " +
        "a:link     { color:#ddd; text-decoration:underline; } " +
        "a:visited  { color:#ddd; text-decoration:underline; } " +
        "a:hover    { color:#ddd; text-decoration:underline; } " +
        "a:active   { color:#ddd; text-decoration:underline; } " +
        "</style> " +
        "<div class='txt_c01_'> " +
        " <h3 class='txt01_'>서비스 이용 정책 및 정보 제공 동의</h3> " +
        " <p class='txt02_'>해당 약관은 고객님이 설치하신 App(_APP_NAME_)과 제휴된 Sample Network이 제공하는 광고의 수신여부 및 개인정보수집 동의 여부를 규정하는 것을 목적으로 합니다.</p> " +
        " <p class='txt02_'>아래 각항을 참조해주세요.</p> " +
        " <ul class='txt03_'> " +
        "  <li>* 고객님이 설치하신 App(_APP_NAME_)을 통해 광고 및 정보 제공을 지원합니다.</li> " +
        "  <li>* 고객님 단말기의 알림영역과 홈스크린 영역에 광고 및 정보가 게재됩니다.</li> " +
        "  <li>* 서비스 정보 제공자의 모바일 페이지, 마켓 등으로 이동 및 바로가기 링크를 제공합니다.</li> " +
        "  <li>* 광고의 수신 및 개인정보수집에 동의하시면 이용약관 팝업의 'OK'버튼을 선택하시고, 닫기를 원하시면 'Cancel'버튼을 선택하시면 됩니다.</li> " +
        "  <li>* 서비스 이용 정책 및 정보 제공 동의 창을 다시 보기 원치 않으시려면, <a href='appcmd://donotexpose' onclick='window.close();'>여기</a>를 클릭하시면 됩니다.</li> " +
        "  <li>* 개인정보 수집 및 이용에 대해 보다 자세한 내용을 원하시면 " +
             "<a href='http://www.ads.example/policy/app_privacy.html' target='_blank'>여기</a>를 클릭하시면 되며, " +
             "향후 서비스 수신을 원치 않으실 경우 <a href='appcmd://optoutpage?page=http%3A%2F%2Fwww.ads.example%2Fuser%2Foptout.html' onclick='window.close();'>Opt-out Page</a>를 이용하시면 됩니다.</li> " +
        "  <li>* Sample Network은 (주)샘플컴퍼니가 제공하는 서비스입니다.</li> " +
        " </ul> " +
        "</div></body></html>";

    public OptinDialog(Context context) {
        super(context); // This is needed to initiate the parent class.
        // Window features must be requested before setContentView, which runs near the end of the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {

            String html = OptinDialog.DIALOG_HTML
                .replaceAll("_APP_NAME_", AdUtil.getAppName(context));

            AdWebView webView = new AdWebView(context);
            webView.getSettings().setDefaultTextEncodingName("UTF-8");
            // Below API 9 the page goes through loadDataWithBaseURL, so the '%' rewriting below is
            // done only on the loadData path.
            if (Build.VERSION.SDK_INT < 9) {
                webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
            } else {
                // loadData reads '%' as a URL escape, so each one becomes an HTML entity. For
                // example, "http%3A" in the opt-out link becomes "http&#37;3A", which the HTML
                // parser turns back into "http%3A".
                html = html.replaceAll("%", "&#37;");
                // From API 16 the charset goes in the MIME type, because the encoding argument
                // passed to loadData is null.
                String mimeType =
                    Build.VERSION.SDK_INT >= 16 ?
                    "text/html; charset=UTF-8" : "text/html";
                webView.loadData(html, mimeType, null);
            }

            Button btnNo  = new Button(context);
            // An empty BitmapDrawable gives Cancel no button background, so it reads as underlined
            // text beside the OK button.
            btnNo.setBackgroundDrawable(new BitmapDrawable());
            btnNo.setTextSize(15);
            Button btnYes = new Button(context);
            btnYes.setTextSize(17);

            btnNo.setOnClickListener(new CancelClickListener(this));
            btnYes.setOnClickListener(new ConfirmClickListener(this, context));
            btnNo.setText(Html.fromHtml("<u>Cancel</u>"));
            btnYes.setText(Html.fromHtml("<b>OK</b>"));
            btnNo.setTextColor(0xff909090);

            int padding10 = AdUtil.DP2PX(context, 10);
            TextView header = new TextView(context);
            header.setText("알림");
            header.setTextColor(0xffaaaaaa);
            header.setTextSize(18);
            // Weight 1 with FILL_PARENT width lets the header fill the wrapper row.
            LinearLayout.LayoutParams headerLlp =
                new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
            headerLlp.setMargins(padding10, padding10, padding10, padding10);
            LinearLayout headerWrapper = new LinearLayout(context);
            // The two wrapper ids must differ, because the web view's ABOVE and BELOW rules find
            // the wrappers by them.
            headerWrapper.setId(0x1000);
            headerWrapper.addView(header, headerLlp);

            int padding5 = AdUtil.DP2PX(context, 5);
            LinearLayout.LayoutParams btnNoLlp =
                new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
            btnNoLlp.setMargins(padding5, padding5, padding5, padding5);
            // Both buttons get weight 1, so they split the row equally.
            LinearLayout.LayoutParams btnYesLlp =
                new LinearLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT, 1);
            btnYesLlp.setMargins(padding5, padding5, padding5, padding5);
            LinearLayout buttonWrapper = new LinearLayout(context);
            buttonWrapper.setId(0x1001);
            buttonWrapper.addView(btnNo,  btnNoLlp);
            buttonWrapper.addView(btnYes, btnYesLlp);

            RelativeLayout layout = new RelativeLayout(context);

            RelativeLayout.LayoutParams headerRlp =
                new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams webViewRlp  =
                new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.FILL_PARENT);
            RelativeLayout.LayoutParams buttonRlp =
                new RelativeLayout.LayoutParams(
                        LayoutParams.FILL_PARENT,
                        LayoutParams.WRAP_CONTENT);
            
            webViewRlp.setMargins(0, 0, 0, 0);

            headerRlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            // With these rules the web view fills the space left between the header at the top and
            // the button bar at the bottom.
            webViewRlp.addRule(RelativeLayout.ABOVE, buttonWrapper.getId());
            webViewRlp.addRule(RelativeLayout.BELOW, headerWrapper.getId());
            buttonRlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layout.addView(headerWrapper, headerRlp);
            layout.addView(webView, webViewRlp);
            layout.addView(buttonWrapper, buttonRlp);
            // The 1 px padding leaves a thin border of the layout's own darker background around
            // the three children.
            layout.setPadding(1, 1, 1, 1);

            // Out-of-range opacity falls back to 0.8
            double opacity = AdManager.instance().getOpacity();
            if (opacity < 0.0 || opacity > 1.0) {
                opacity = 0.8;
            }
            // Worked example: opacity 0.8 gives 0.8 * 255 = 204 (0xCC), so alpha is 0xCC000000 and
            // the header becomes 0xCC505050; the mask keeps the byte within 0 to 255.
            int opacityByte = ((int)(opacity * 255.0)) & 0x0ff;
            int alpha = opacityByte << 24;
            // Adding a color below 0x1000000 never carries into the alpha byte, so each panel
            // keeps the same opacity while its gray shade differs.
            layout.setBackgroundColor(alpha + 0x000000);
            headerWrapper.setBackgroundColor(alpha + 0x505050);
            webView.setBackgroundColor(alpha + 0x606060);
            buttonWrapper.setBackgroundColor(alpha + 0x505050);

            // The transparent root with 12 dp padding leaves a clear margin around the panel
            // inside the dialog window.
            RelativeLayout root = new RelativeLayout(context);
            root.setBackgroundColor(Color.TRANSPARENT);

            root.addView(layout, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            int padding12 = AdUtil.DP2PX(context, 12);
            root.setPadding(padding12, padding12, padding12, padding12);

            this.setContentView(root);
            // A transparent window background keeps the default dialog background from showing
            // behind the panel.
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            webView.setListener(new DialogViewListener(this));
        }
        catch (Exception e) {
            Common.log(e);
        }
    }
}
