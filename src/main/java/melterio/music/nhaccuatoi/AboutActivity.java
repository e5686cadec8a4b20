/*
 * Shows a fixed help page: onCreate inflates the about layout and renders the CONTENT_ABOUT markup
 * into one TextView, and leaving by Back skips the screen transition.
 */
package melterio.music.nhaccuatoi;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class AboutActivity extends Activity{

    private TextView tvcontentAbout;
    /**
     * Html.fromHtml parses this in onCreate, turning the h2, p and br tags into styled spans of
     * plain text.
     */
    private String CONTENT_ABOUT = "<html><h2>Hướng dẫn sử dụng</h2><br/>" + 
    		"<p>Nhạc Của Tôi hỗ trợ bạn nghe nhạc cả lúc có mạng internet hoặc không có internet.</p>" +

    		"<p>Để Nghe Nhạc Trực Tuyến, bạn chỉ cần nhấn vào tab Nhạc Của Tôi, </p>" +

    		"<p>để nghe nhạc khi không có internet hoặc xem các ca khúc đã tải bạn vào Nghe Nhạc Offline</p>" +

    		"<p>Về nội >dung ứngng dụng Tải nhạc của tui chia làm 3 mảng nội dung chính</p>" +
    		"<p>1. Bài hát đơn</p>" +
    		"<p>2.MV hay Video ca nhạc</p>" +
    		"<p>3. Playlist - Album</p>" +
    		
    		"<p>Để nghe Album bạn chỉ cần chạm vào tên nội dung. Để tải nhạc bạn chỉ cần bấm vào biểu tượng tải nhac.</p>" +
    		"<p>Nhạc tải về được lưu ở /sdcard/music/Nghe Nhac/</p>" +
    		"<p>Chúc bạn vui vẻ khi sử dụng và đừng quên bình chọn cho ứng dụng Nhạc Của Tôi bạn nhé.</p>" +
    		"<br/></html>";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        
        tvcontentAbout = (TextView) findViewById(R.id.txtaboutcontent);
        tvcontentAbout.setText(Html.fromHtml(CONTENT_ABOUT));
    }
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Passing zero for both animation resources turns off the exit transition that finishing
    	// would otherwise play.
    	overridePendingTransition(0, 0);
    }
}
