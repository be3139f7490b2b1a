/*
 * Holds a document's write-protection settings: a read-only recommendation flag, a plain password
 * and a HashKeyGenerator with derived key data. setPassword stores the text and clears the derived
 * key, so validatePassword then compares plain strings. syncPasswordInfo fills the generator from
 * the password only while it is empty. copy gives the clone its own duplicated generator.
 */
package tika.words;

import tika.words.internal.ArrayUtil;
import tika.words.internal.CollectionUtil;
import tika.words.internal.MessageFormatter;
import tika.words.internal.StringUtil;

/**
 * 表示一个实现一个有效密码保护，或推荐文档只读打开的设置。
 * 
 */
public class WriteProtection implements Cloneable
{
    WriteProtection()
    {
    }

    private boolean readOnlyRecommended;

    /**  
     * 获取或设置一个值，确定是否建议只读访问文档。
     */
    public boolean getReadOnlyRecommended()
    {
        return readOnlyRecommended;
    }

    public void setReadOnlyRecommended(boolean value)
    {
        readOnlyRecommended = value;
    }

    /**  
     * 设置密码以保护文档免受写操作。
     */
    public void setPassword(String password)
    {
        CollectionUtil.checkNotNull((Object) password, "password");
        this.password = password;
        passwordInfo.derivedKey = null;
    }

    /**  
     * 验证提供的密码。
     */
    public boolean validatePassword(String password)
    {
        // Empty input is rejected outright.
        if (StringUtil.isNotEmpty(password))
        {
            // When a derived key exists, the candidate is run through a fresh generator with the
            // stored password info, and the two keys are compared.
            if (passwordInfo.derivedKey != null)
            {
                HashKeyGenerator info = new HashKeyGenerator();
                info.deriveKeyFromPassword(password, passwordInfo);
                return ArrayUtil.arrayEquals(passwordInfo.derivedKey, info.derivedKey);
            }
            else
            {
                return MessageFormatter.stringEquals(this.password, password);
            }
        }
        else
        {
            return false;
        }
    }

    /**  
     * 获取写保护密码。
     */
    final String getPassword()
    {
        return this.password;
    }

    final HashKeyGenerator getPasswordInfo()
    {
        return this.passwordInfo;
    }

    /**  
     * 指示文档是否将被写保护。
     */
    public boolean isWriteProtected()
    {
        // Protection is reported when either a password or non-empty key data exists.
        if (!StringUtil.isNotEmpty(this.password) && this.passwordInfo.isEmpty())
            return false;
        else 
            return true;
    }

    final void syncPasswordInfo()
    {
        // 密码信息为空时，由当前密码生成
        if (StringUtil.isNotEmpty(password) && passwordInfo.isEmpty())
            passwordInfo.deriveKeyFromPassword(password, passwordInfo);
    }

    final WriteProtection copy()
    {
        // Object.clone copies fields shallowly, so without the next step both objects would share
        // one generator.
        WriteProtection wp = (WriteProtection)this.memberwiseClone();

        // Replace with a copy of the password info.
        wp.passwordInfo = this.passwordInfo.duplicate();

        return wp;
    }

    private String password = "";
    private HashKeyGenerator passwordInfo = new HashKeyGenerator();


    protected Object memberwiseClone()
    {
        try
        {
            return this.clone();
        }
        catch (CloneNotSupportedException e)
        {
            // WriteProtection implements Cloneable, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
