/*
 * Extends FileProvider without changes, so it behaves exactly like FileProvider.
 */
package kr.co.fentaro.pblink;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
