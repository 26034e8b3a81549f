/*
 * Maps each syntax token kind to a highlight colour for a dark or a light theme. of() pairs each
 * kind with one colour from Dark and one from Light, and pick() returns one of the two by the dark
 * flag. PLAIN text instead takes the text colour of DarkPalette or LightPalette.
 */
package com.privilio.editor.ui.theme

import androidx.compose.ui.graphics.Color
import com.privilio.editor.engine.TokenKind

/**
 * 代码 token 配色
 */
object ZlinTokenColors {
  /**
   * The when is used as an expression, so it must cover every TokenKind, and adding a kind fails
   * compilation until it gets a branch here. Example: of(TokenKind.KEYWORD, dark = false) passes
   * Dark.keyword and Light.keyword to pick, which returns Light.keyword.
   */
  fun of(kind: TokenKind, dark: Boolean): Color = when (kind) {
    // PLAIN code text takes the palette's own text colours.
    TokenKind.PLAIN -> pick(dark, DarkPalette.text, LightPalette.text)
    TokenKind.COMMENT -> pick(dark, Dark.comment, Light.comment)
    // 标点与注释使用相同的颜色
    TokenKind.PUNCT -> pick(dark, Dark.punct, Light.punct)
    TokenKind.STRING -> pick(dark, Dark.string, Light.string)
    TokenKind.NUMBER -> pick(dark, Dark.number, Light.number)
    TokenKind.KEYWORD -> pick(dark, Dark.keyword, Light.keyword)
    TokenKind.OP -> pick(dark, Dark.op, Light.op)
    TokenKind.TYPE -> pick(dark, Dark.type, Light.type)
    TokenKind.VARIABLE -> pick(dark, Dark.variable, Light.variable)
    TokenKind.FUNC -> pick(dark, Dark.func, Light.func)
    TokenKind.DECORATOR -> pick(dark, Dark.decorator, Light.decorator)
    TokenKind.PROPERTY -> pick(dark, Dark.property, Light.property)
    TokenKind.ATTR -> pick(dark, Dark.attr, Light.attr)
    TokenKind.TAG -> pick(dark, Dark.tag, Light.tag)
  }

  /**
   * The caller has already evaluated both colours; the flag only chooses which one is returned,
   * and true gives the first argument.
   */
  private fun pick(dark: Boolean, darkColor: Color, lightColor: Color): Color =
    if (dark) darkColor else lightColor

  /**
   * Several kinds share a value here, such as keyword and op, or type and variable, but they are
   * separate fields, so changing one does not change its twin.
   */
  object Dark {
    val comment = Color(0xFF8B949E)     // 注释
    val punct = Color(0xFF8B949E)       // 标点
    val string = Color(0xFFA5D6FF)      // 字符串
    val number = Color(0xFF79C0FF)      // 数字
    val keyword = Color(0xFFFF7B72)     // 关键字
    val op = Color(0xFFFF7B72)          // 运算符
    val type = Color(0xFFFFA657)        // 类型
    val variable = Color(0xFFFFA657)    // 变量标识符（与 TYPE 一致）
    val func = Color(0xFFD2A8FF)        // 函数名
    val decorator = Color(0xFFD2A8FF)   // @decorator
    val property = Color(0xFF79C0FF)    // obj.prop
    val prop = Color(0xFF79C0FF)        // 兼容别名
    val attr = Color(0xFF79C0FF)        // 属性
    val tag = Color(0xFF7EE787)         // 标签
  }

  /**
   * Light must keep the same field names as Dark, because of() reads the same member from both
   * objects.
   */
  object Light {
    val comment = Color(0xFF6E7781)
    val punct = Color(0xFF6E7781)
    val string = Color(0xFF0A3069)
    val number = Color(0xFF0550AE)
    val keyword = Color(0xFFCF222E)
    val op = Color(0xFFCF222E)
    val type = Color(0xFF953800)
    val variable = Color(0xFF953800)
    val func = Color(0xFF8250DF)
    val decorator = Color(0xFF8250DF)
    val property = Color(0xFF0550AE)
    val prop = Color(0xFF0550AE)
    val attr = Color(0xFF0550AE)
    val tag = Color(0xFF116329)
  }
}
