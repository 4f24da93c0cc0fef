/*
 * Empty FileProvider subclass; all file-sharing behavior comes from the androidx FileProvider base
 * class.
 */
package com.alvimex.valam.mataji.ringtone;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {

}
