package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.util.DisplayMetrics;
import android.content.res.Resources;

import com.lanrino.ioioscript.IOIOScript;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExtensionUtilTest {

	@Test
	public void readAssetReadsAssetsRelativeAndAbsolutePaths() throws Exception {
		AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
		File dir = Files.createTempDirectory("app").toFile();
		Files.writeString(new File(dir, "lib.js").toPath(), "var x = 1;");
		String appDir = dir.getPath() + "/";
		assertTrue(ExtensionUtil.readAsset(assets, "/android_asset/app.js", null, appDir).contains("var _map"));
		assertEquals("var x = 1;", ExtensionUtil.readAsset(assets, "lib.js", null, appDir));
		assertEquals("var x = 1;", ExtensionUtil.readAsset(assets, dir.getPath() + "/lib.js", null, "/nowhere/"));
	}

	@Test
	public void parseVersionKeepsMajorAndMinor() {
		assertEquals(1.2f, ExtensionUtil.parseVersion("1.2.3"), 0f);
		assertEquals(2f, ExtensionUtil.parseVersion("2"), 0f);
		assertEquals(0f, ExtensionUtil.parseVersion("beta"), 0f);
	}

	@Test
	public void toPixelsConvertsEachUnit() {
		DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
		IOIOScript.layoutWidth = 800;
		assertEquals(10f, ExtensionUtil.toPixels(10, "px"), 0.01f);
		assertEquals(10 * dm.density, ExtensionUtil.toPixels(10, "dip"), 0.01f);
		assertEquals(10 * dm.scaledDensity, ExtensionUtil.toPixels(10, "sp"), 0.01f);
		assertEquals(dm.xdpi, ExtensionUtil.toPixels(1, "in"), 0.01f);
		assertEquals(80f, ExtensionUtil.toPixels(10, "pl"), 0.01f);
	}
}
