/*
 * Describes one entry of GameData.sharedList, chosen by typeId and read as a StatusEffect,
 * together with a minimum value and a count. The kind checks compare the entry's kind with 1, 2, 3
 * and 5. describe() builds display lines by putting minValue and count into the entry's label
 * where it has '#'.
 */
package unnamed;

public final class MenuHandler
{
    public int minValue, count;
    public short typeId;
    
    public final short getValue()
    {
        return ((StatusEffect)GameData.sharedList.get(typeId)).state;
    }
    
    public final String getName()
    {
        return ((StatusEffect)GameData.sharedList.get(typeId)).label;
    }
    
    public final boolean isWeapon()
    {
        return (((StatusEffect)GameData.sharedList.get(typeId)).kind == 1);
    }
    
    public final boolean isArmor()
    {
        return (((StatusEffect)GameData.sharedList.get(typeId)).kind == 2);
    }
    
    public final boolean isRing()
    {
        return (((StatusEffect)GameData.sharedList.get(typeId)).kind == 3);
    }
    
    public final boolean isConsumable()
    {
        return (((StatusEffect)GameData.sharedList.get(typeId)).kind == 5);
    }
    
    /**
     * Returns one copy of the entry's state value, or two when count is positive; both slots hold
     * the same value.
     */
    public final short[] rollValues()
    {
        short[] bonus = new short[1];
        if(count > 0) { bonus = new short[2]; }
        
        for(int loop = 0; loop < bonus.length; loop++)
        {
            bonus[loop] = getValue();
        }
        
        return bonus;
    }
    
    /**
     * Kinds 0, 1, 2 and 5 put minValue into the label on the first line. When count is positive,
     * kind 5 also fills the count into that same line. The other kinds instead add a second line
     * made of the label, a space and Strings.secondLineSuffix, with the count filled in.
     */
    public final String[] describe()
    {
        String[] msg = new String[1];
        if(count > 0) { msg = new String[2]; }
        StatusEffect m = (StatusEffect)GameData.sharedList.get(typeId);
        
        if(m.isKind0() || m.isKind1() || m.isKind2() || m.isKind5())
        {
            if(m.isKind5()) { msg = new String[1]; }

            String min = MathUtil.formatNumber(minValue);
            // minValue is formatted with formatNumber for kind 1, formatPercent for kind 2, and
            // plain digits otherwise.
            if(!m.isKind1() && !m.isKind3())
            {
                if(m.isKind2())
                {
                    min = MathUtil.formatPercent(minValue);
                }
                else
                {
                    min = String.valueOf(minValue);
                }
            }
            
            msg[0] = MathUtil.replace(m.label, "#", min);
            if (count <= 0) { return msg; }
            
            String max = String.valueOf(count);
            if(m.isKind1()) { max = MathUtil.formatNumber(count); }
            
            if(m.isKind5())
            {
                msg[0] = MathUtil.replace(msg[0], "#", max);
            }
            else
            {
                msg[1] = new StringBuffer().append(m.label).append(" ").append(Strings.secondLineSuffix).toString();
                min = String.valueOf(minValue);
                if(m.isKind1()) { min = MathUtil.formatNumber(minValue); }
                msg[1] = MathUtil.replace(msg[1], "#", max);
            }
        }
        else if(m.isKind7())
        {
            // Kind 7 and all remaining kinds fill two '#' places in turn, minValue first and count
            // second; in the last branch only kind 3 formats minValue with formatNumber.
            msg[0] = MathUtil.replace(m.label, "#", MathUtil.formatNumber(minValue));
            msg[0] = MathUtil.replace(msg[0], "#", MathUtil.formatNumber(count));
        }
        else
        {
            String min = (m.isKind3()) ? MathUtil.formatNumber(minValue) : String.valueOf(minValue);
            msg[0] = MathUtil.replace(m.label, "#", min);
            msg[0] = MathUtil.replace(msg[0], "#", String.valueOf(count));
        }
        return msg;
    }
}
