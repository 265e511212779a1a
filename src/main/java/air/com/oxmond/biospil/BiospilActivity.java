package air.com.oxmond.biospil;

import com.zallato.unityapp.UnityMainActivity;

/**
 * The launch activity. sendNotification finds the small icon from this class name:
 * ic_stat_biospil.
 */
public class BiospilActivity extends UnityMainActivity {
}
