/*
 * Accepts any file name that contains ".save" or "network.json" anywhere, not only as its ending.
 */
package com.drarolix.ctl;

import java.io.File;
import java.io.FilenameFilter;

class SaveFileFilter implements FilenameFilter
{

    @Override
    public boolean accept(File dir, String filename)
    {
        return filename.contains(".save") || filename.contains("network.json");
    }

}
