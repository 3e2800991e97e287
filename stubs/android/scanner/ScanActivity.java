// Stand-in for the camera barcode scanner (a device): the user types the code, which is answered as SCAN_RESULT.
package scanner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class ScanActivity extends Activity {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final int ID_CODE = 1;
    public static final int ID_OK = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫描条码");
        final EditText code = new EditText(this);
        code.setId(ID_CODE);
        code.setSingleLine(true);
        code.setHint("条码");
        Button ok = new Button(this);
        ok.setId(ID_OK);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = code.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    code.setError("请输入条码");
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, text));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(code);
        layout.addView(ok);
        setContentView(layout);
    }
}
