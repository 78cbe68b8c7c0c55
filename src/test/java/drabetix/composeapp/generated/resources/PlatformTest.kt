package drabetix.composeapp.generated.resources

import com.drabetix.currentPlatform
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.jetbrains.compose.resources.AndroidContextProvider
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Job 25 of JOBS.md: the platform name and the compose resources. */
@RunWith(RobolectricTestRunner::class)
class PlatformTest {
    @Test fun platformNamesTheSdkAndResourcesAreRead() {
        assertEquals("Android 35", currentPlatform().name)
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(AndroidContextProvider::class.java)
        assertEquals("drabetix resources\n", runBlocking { Res.readBytes("files/hello.txt") }.decodeToString())
        assertTrue(Res.getUri("files/hello.txt").endsWith("composeResources/drabetix.composeapp.generated.resources/files/hello.txt"))
    }
}
