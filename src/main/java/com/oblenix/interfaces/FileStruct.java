/*
 * Declares two operations: one checks a file name against an array of patterns, the other takes a
 * folder.
 */
package com.oblenix.interfaces;

import java.io.File;

public interface FileStruct {
    boolean judgeFileType(String fileName, String[] patterns);

    void deleteFolder(File folder);
}
