/*
 * Stand-in for the Facebook, Google and Twitter sign-in and share services, which can't be had
 * here. Started for a result, it asks the player to confirm: OK answers RESULT_OK with a token of
 * the platform's user on this device (sign-in) or a new post id (share); Cancel or back answers
 * RESULT_CANCELED. The passport server stand-in checks tokens with userOf.
 */
package socialplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class SocialPlatform extends Activity implements View.OnClickListener {
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_LINK = "link";
    public static final String EXTRA_IMAGE = "image";
    public static final String EXTRA_TOKEN = "token";
    public static final String EXTRA_POST_ID = "post_id";

    /** platform:token → the platform's user id. */
    private static final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** platform → the user signed in to it on this device. */
    private static final Map<String, String> users = new ConcurrentHashMap<>();

    public static Intent signInIntent(Context context, String platform) {
        return new Intent(context, SocialPlatform.class).putExtra(EXTRA_PLATFORM, platform);
    }

    public static Intent shareIntent(Context context, String platform, String link, Parcelable image) {
        return signInIntent(context, platform).putExtra(EXTRA_LINK, link).putExtra(EXTRA_IMAGE, image);
    }

    /** The user whose sign-in gave this token, or null. */
    public static String userOf(String platform, String token) {
        return platform == null || token == null ? null : tokens.get(platform + ":" + token);
    }

    private boolean isShare() {
        return getIntent().hasExtra(EXTRA_LINK) || getIntent().hasExtra(EXTRA_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String platform = getIntent().getStringExtra(EXTRA_PLATFORM);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView text = new TextView(this);
        text.setText((isShare() ? "Share on " : "Sign in with ") + platform);
        layout.addView(text);
        for (int id : new int[]{android.R.id.button1, android.R.id.button2}) {
            Button button = new Button(this);
            button.setId(id);
            button.setText(id == android.R.id.button1 ? "OK" : "Cancel");
            button.setOnClickListener(this);
            layout.addView(button);
        }
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == android.R.id.button1) {
            String platform = getIntent().getStringExtra(EXTRA_PLATFORM);
            Intent data = new Intent();
            if (isShare()) {
                data.putExtra(EXTRA_POST_ID, UUID.randomUUID().toString());
            } else {
                if (!users.containsKey(platform)) {
                    users.put(platform, platform + "-" + UUID.randomUUID());
                }
                // Tokens are random and known only to this process's memory, so userOf answers
                // only in the same process. The platforms check their own tokens on their servers.
                String token = UUID.randomUUID().toString();
                tokens.put(platform + ":" + token, users.get(platform));
                data.putExtra(EXTRA_TOKEN, token);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
