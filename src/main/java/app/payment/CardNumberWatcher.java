/*
 * Keeps a card number field grouped in blocks of four digits as the user types. beforeTextChanged
 * notes when a single space is being deleted. onTextChanged then rebuilds the text with
 * formatWithSpaces, writes it back and places the cursor, capped at 23. The updating flag stops
 * that write-back from triggering another reformat.
 */
package app.payment;

import android.text.Editable;
import android.text.TextWatcher;

import app.form.CardNumberField;

public final class CardNumberWatcher implements TextWatcher
{
	public final CardNumberField owner;
	public int cursorPos;
	public boolean updating;
	public boolean deleting;

	public CardNumberWatcher(CardNumberField field)
	{
		owner = field;
		updating = true;
		deleting = false;
	}

	// Inserts a space after every four digits and records where the cursor lands
	public final String formatWithSpaces(CharSequence bankCardNumberStr, int cursorPosition)
	{
		int len = bankCardNumberStr.length();
		StringBuffer sb = new StringBuffer();
		int countNums = 0;
		for (int i = 0; i < len; i++)
		{
			char c = bankCardNumberStr.charAt(i);
			// Only non-space characters are counted; the 5th, 9th, 13th digit and so on get a
			// space before them, so "12345" becomes "1234 5" and old spaces are dropped.
			if (c != ' ' && ++countNums % 4 == 1 && i != 0)
			{
				sb.append(' ');
			}
			if (i == cursorPosition)
			{
				this.cursorPos = sb.length();
			}
			if (c != ' ')
			{
				sb.append(c);
			}
		}
		if (cursorPosition == len)
		{
			this.cursorPos = sb.length();
		}
		return sb.toString();
	}

	@Override
	public final void afterTextChanged(Editable s)
	{
		
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
		if (count == 1 && after == 0 && s.charAt(start) == ' ')
		{
			deleting = true;
		}
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count)
	{
		if (!updating)
		{
			return;
		}
		if (deleting)
		{
			// A separator was deleted: also remove the digit in front of it
			CharSequence head = s.subSequence(0, start - 1);
			if (start < s.length())
			{
				s = head.toString() + s.subSequence(start, s.length());
			}
			else
			{
				s = head;
			}
			start--;
			deleting = false;
		}
		// Cleared while setText runs so the nested onTextChanged call caused by it returns at
		// once.
		updating = false;
		String str = formatWithSpaces(s, start + count);
		owner.input.setText(str);
		owner.input.setCursorPosition(cursorPos > 23 ? 23 : cursorPos);
		updating = true;
	}
}
