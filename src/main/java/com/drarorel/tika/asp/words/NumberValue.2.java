package com.drarorel.tika.asp.words;

import com.drarorel.tika.asp.words.internal.IntParser;
import com.drarorel.tika.asp.words.internal.NodeUtils;
import com.drarorel.tika.asp.words.internal.StringUtil2;

final class NumberValue
{
   private String text;

   NumberValue(double number)
   {
      this.text = IntParser.formatDouble(number);
   }

   NumberValue(String text)
   {
      // Empty text is stored as "0", so there is always an expression to evaluate.
      if (StringUtil2.isNotEmpty(text))
      {
         this.text = text;
      }
      else
      {
         this.text = "0";
      }
   }

   private double evaluate(DoubleLookup valueProvider)
   {
      return ExpressionEvaluator.evaluate(this.text, valueProvider);
   }

   final double evaluateSafe(DoubleLookup valueProvider)
   {
      // The raw result passes through NodeUtils.normalize before any caller sees it.
      return NodeUtils.normalize(this.evaluate(valueProvider));
   }

   final String getText()
   {
      return this.text;
   }
}
