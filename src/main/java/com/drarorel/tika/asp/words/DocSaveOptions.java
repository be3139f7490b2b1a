package com.drarorel.tika.asp.words;

/**
 * Allows to specify additional options when saving a document into
 * DOC format.
 */
public class DocSaveOptions extends SaveOptions
{
    /**
     * Initializes a new instance of this class.
     */
    public DocSaveOptions() 
    { 
        // Defaults to format code 10, one of the two codes setValidSaveFormat accepts.
        this(10);
    }

    /**
     * Initializes a new instance of this class with save format.
     */
    public DocSaveOptions(int saveFormat)
    {
        // Boxing and unboxing leave the value unchanged. Every construction path goes through the
        // format check.
        Object tempVar = saveFormat;
        setValidSaveFormat(((Integer)tempVar).intValue());
    }

    /**
     * Gets the save format.
     */
    @Override
    public int getSaveFormat() 
    {
        return saveFormat; 
    }
    /**
     * Sets the save format.
     */
    @Override
    public void setSaveFormat(int value)
    {
        Object tempVar = value;
        setValidSaveFormat(((Integer)tempVar).intValue());
    }

    /**
     * Gets or sets the password to protect the document with upon save.
     */
    public String getPassword()
    {
        return password;
    }
    public void setPassword(String value)
    {
        password = value;
    }

    /**
     * Enables or disables saving of the routing slip.
     */
    public boolean getSaveRoutingSlip() 
    { 
        return saveRoutingSlip; 
    }
    public void setSaveRoutingSlip(boolean value) 
    { 
        saveRoutingSlip = value;
    }

    public boolean getAlwaysCompressMetafiles() 
    { 
        return alwaysCompressMetafiles; 
    }
    public void setAlwaysCompressMetafiles(boolean value) 
    { 
        alwaysCompressMetafiles = value;
    }

    /**
     * Allows to enable or disable saving of picture bullets.
     */
    public boolean getSavePictureBullet() 
    { 
        return savePictureBullet; 
    }
    public void setSavePictureBullet(boolean value) 
    { 
        savePictureBullet = value;
    }


    /**
     * Private helper method that sets the format to save the document in.
     * Only the formats 10 and 11 are accepted.
     */
    private void setValidSaveFormat(int saveFormat)
    {
        // Only codes 10 and 11 pass. Any other code throws and leaves the previously stored format
        // untouched.
        switch (saveFormat)
        {
            case 10:
            case 11:
                this.saveFormat = saveFormat;
                break;
            default:
                throw new IllegalArgumentException("An invalid SaveFormat for this options type was chosen.");
        }
    }

    /**
     * Null until set.
     */
    private String password;
    /**
     * Routing slip, picture bullets and metafile compression are on unless turned off.
     */
    private boolean saveRoutingSlip = true;
    private boolean savePictureBullet = true;
    private int saveFormat;
    private boolean alwaysCompressMetafiles = true;
}
