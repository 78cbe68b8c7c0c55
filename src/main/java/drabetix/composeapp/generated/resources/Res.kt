/*
 * Resolves resource paths under one fixed composeResources folder to bytes or a URI, and the
 * nested objects name each resource kind.
 */
package drabetix.composeapp.generated.resources

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.getResourceUri
import org.jetbrains.compose.resources.readResourceBytes

@OptIn(InternalResourceApi::class)
internal object Res {
  /**
   * The path is appended as given, so pass it relative to that folder.
   */
  suspend fun readBytes(path: String): ByteArray =
      readResourceBytes("composeResources/drabetix.composeapp.generated.resources/" + path)

  fun getUri(path: String): String =
      getResourceUri("composeResources/drabetix.composeapp.generated.resources/" + path)

  object array

  object drawable

  object font

  object plurals

  object string
}
