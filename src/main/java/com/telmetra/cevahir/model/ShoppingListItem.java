/*
 * ActiveAndroid table of shopping-list entries, each tied to an AvmItem row, with static helpers
 * that query, insert and delete entries by that owner's database id.
 */
package com.telmetra.cevahir.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "ShoppingListItem")
public class ShoppingListItem extends Model
{
    @Column(name = "item_content")
    public String item_content;
    @Column(name = "item_checked")
    public Boolean item_checked;
    @Column(name = "avmitem")
    public AvmItem avmitem;

    /**
     * Returns every row whose avmitem column equals the owner's row id, so the owner must be
     * non-null and already saved for getId() to match anything.
     */
    public static List<ShoppingListItem> getAll(AvmItem avmitem)
    {
        return new Select().from(ShoppingListItem.class).where("avmitem = ?", avmitem.getId()).execute();
    }
    /**
     * Saves straight away, so the returned object already carries its new row id.
     */
    public static ShoppingListItem addItem(String item_content, Boolean item_checked, AvmItem avmitem)
    {
        ShoppingListItem lists = new ShoppingListItem();
        lists.item_content = item_content;
        lists.item_checked = item_checked;
        lists.avmitem = avmitem;
        lists.save();
        return lists;
    }
    public static void deleteItems (AvmItem avmitem, Boolean all)
    {
        // The Boolean flag is unboxed, so null throws; true removes every entry of the owner,
        // false removes only the checked ones, stored as 1.
        if(all)
        {
            ShoppingListItem.delete(ShoppingListItem.class, "AvmItem = ?", avmitem.getId());
        }

        else
        {
            ShoppingListItem.delete(ShoppingListItem.class, "AvmItem = ? AND item_checked = 1", avmitem.getId());
        }
    }
}
