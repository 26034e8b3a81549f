/*
 * Turns a code string plus a language name into a gapless list of TokenSpan pieces for display.
 * canonical maps the name onto one of eight lexer keys. spans looks up that key's precompiled
 * Lexer in the lazily built lexers map and walks its single combined pattern with Matcher.find,
 * filling gaps between matches with PLAIN text. appendMatch picks the TokenKind from whichever
 * branch group matched. The lexers map is built on first access and fills failedLexerKeys as it
 * goes, so failedLexers reports failures only after a spans call with a registered language has
 * forced that build. Joining the texts of the returned spans in order gives back the input.
 */
package com.privilio.editor.engine

import java.util.regex.Matcher
import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

/**
 * 语法高亮内核：把代码切成带语义标签的 [TokenSpan] 流（**纯内核**：只产出语义 span）。
 *
 * **正则词法（而非完整 AST）**：一条合并的 alternation 正则逐遍扫描，命中分支的捕获组
 * 决定类别。该方案的两个经典陷阱被结构性规避：
 *  1. 关键字染进字符串/注释 —— 字符串、注释分支排在关键字分支**之前**，且整遍"一遍过"
 *     （match 区间互不重叠，已带着类别的文本不会被下一遍正则再扫描）；
 *  2. 多规则多遍扫描 —— 每种语言**一条**合并正则一遍过。
 *
 * **防护**：单 lang 词法表预编译（见 [Lexer]）+ 单遍扫描 + 超长（> [MAX_HIGHLIGHT_LENGTH]
 * UTF-16 字符）整段 plain + match 数硬帽 [MAX_TOKENS]（超帽后余下文本按 plain 输出）；
 * **未登记 lang / 显式 plain lang = 原文回退 plain，零半截高亮**。
 *
 * **编译失败可降级**：某个 lang 的 pattern 编译失败只会让该 lang 缺席（失败集合收进
 * [failedLexerKeys]），该 lang 降级到 plain——坏一个 lang 不连带其余语言的染色。
 */
object CodeHighlighter {

    /** 超长代码整段 plain，零半截高亮。 */
    private const val MAX_HIGHLIGHT_LENGTH = 100_000

    /** match 数硬帽：超帽后停止扫描，余下文本按 plain 输出。 */
    private const val MAX_TOKENS = 100_000

    // ---- 关键字/类型表（空格分隔，alternation 用）。 ----
    // 正则 \b 边界要求关键字 token 完整——"input" 这类含子串的词不会误配。

    private const val KW_CLIKE =
        "abstract as assert async await base bool break byte case catch char class const " +
            "constexpr continue debugger default defer delegate do double else elif enum " +
            "event explicit export extends extern final finally float for foreach from " +
            "func function global goto if impl implements import in inline instanceof " +
            "interface internal is lambda let lock long module move mut namespace new nil " +
            "noinline none null object operator out override package pass private protected " +
            "pub public raise readonly record ref register return sealed select self short " +
            "sizeof static str string struct super switch synchronized this throw throws " +
            "trait true try type typedef typeof union unsafe unsigned using val var virtual " +
            "void volatile when where while with yield"

    /**
     * Built-in JavaScript globals and objects for the cLike TYPE branch. That branch comes after
     * the keyword branch, so a word in both tables is coloured KEYWORD.
     */
    private const val TYPES_CLIKE =
        "Object Array String Number Boolean Symbol Map Set WeakMap WeakSet Promise Proxy " +
            "Reflect JSON Math Date RegExp Error TypeError RangeError Function arguments " +
            "globalThis window document console process module exports require Int8Array " +
            "Uint8Array Float64Array ArrayBuffer DataView BigInt Infinity NaN"

    /**
     * Listed with TYPES_PY, these words become KEYWORD or TYPE only as whole words, because the
     * python lexer wraps them in \b boundaries.
     */
    private const val KW_PY =
        "and as assert async await break class continue def del elif else except " +
            "finally for from global if import in is lambda match nonlocal not or pass " +
            "raise return try while with yield"

    private const val TYPES_PY =
        "int float str bool list dict tuple set frozenset bytes bytearray complex type " +
            "object Exception ValueError TypeError KeyError IndexError None True False " +
            "self cls print len range enumerate zip map filter sorted sum min max abs " +
            "open input super isinstance"

    /**
     * Shell has no TYPE table. Builtins such as echo and cd are coloured as KEYWORD.
     */
    private const val KW_SHELL =
        "if then else elif fi for while until do done case esac in function return " +
            "export local source alias unset set shift eval exec cd echo printf read " +
            "test trap exit break continue"

    /**
     * These words are lowercase, but the sql lexer compiles with CASE_INSENSITIVE, so SELECT and
     * Select match as well.
     */
    private const val KW_SQL =
        "select from where insert into values update set delete create table drop " +
            "alter add column primary key foreign references join left right inner outer " +
            "full on group by order having limit offset distinct as and or not null is " +
            "in exists between like union all case when then else end asc desc count sum " +
            "avg min max with index view default unique check constraint database " +
            "schema grant revoke commit rollback transaction"

    private const val KW_GO =
        "break case chan const continue default defer else fallthrough for func go goto " +
            "if import interface map package range return select struct switch type var"

    private const val TYPES_GO =
        "string int int8 int16 int32 int64 uint uint8 uint16 uint32 uint64 float32 " +
            "float64 bool byte rune error any make new len cap append copy delete panic " +
            "recover print println nil true false"

    // ---- 正则片段。 ----
    private const val RE_COMMENT = """//[^\n]*|/\*[\s\S]*?\*/|<!--[\s\S]*?-->"""
    private const val RE_PY_COMMENT = """#[^\n]*"""
    private const val RE_SH_COMMENT = """#[^\n]*"""
    /**
     * Quoted strings stop at a newline, so an unterminated "abc never matches here and its
     * characters fall through to later branches. Backtick strings may span lines.
     */
    private const val RE_STRING =
        """(?:"(?:[^"\\\n]|\\.)*"|'(?:[^'\\\n]|\\.)*'|`(?:\\[\s\S]|[^\\`])*`)"""
    /**
     * The triple-quoted alternatives come before the single-quoted ones, so """doc""" is one
     * STRING rather than an empty "" followed by more text. The {0,2} prefix covers forms such as
     * rb'..' and f"..".
     */
    private const val RE_PY_STRING =
        """[rbfuRBFU]{0,2}(?:""" + "\"\"\"[\\s\\S]*?\"\"\"" + """|'''[\s\S]*?''')""" +
            """|[rbfuRBFU]{0,2}(?:"(?:[^"\\\n]|\\.)*"|'(?:[^'\\\n]|\\.)*')"""
    /**
     * YAML strings take no escapes and stop at a newline.
     */
    private const val RE_YAML_STRING = """(?:"[^"\n]*"|'[^'\n]*')"""
    /**
     * For example, 0x1F and 0b1010 match the first alternative, while 1_000.5e-3f matches the
     * second as one NUMBER.
     */
    private const val RE_NUMBER =
        """\b0[xXbBoO][0-9a-fA-F_]+[nL]?\b|\b\d[\d_]*(?:\.\d[\d_]*)?(?:[eE][+-]?\d+)?[fFdDlLnL]?\b"""
    /**
     * Matches #fff and #ff8800cc as hex colours, and unit-suffixed values such as -1.5rem or 100%.
     */
    private const val RE_CSS_NUMBER =
        """#[0-9a-fA-F]{3,8}\b|-?\d*\.?\d+(?:px|em|rem|%|vh|vw|vmin|vmax|s|ms|deg|fr|ch|ex|pt|pc|in|cm|mm)?\b"""
    /**
     * This only matches an identifier followed by optional whitespace and "(". In "foo (x)" that
     * is "foo". In the cLike and go lexers the keyword branch comes first, so "if (" stays
     * KEYWORD.
     */
    private const val RE_FUNC = """\b[A-Za-z_${'$'}][\w${'$'}]*(?=\s*\()"""
    /**
     * The lookbehind needs a preceding dot. In "a.b" only "b" becomes PROPERTY, and the dot itself
     * is not part of the match.
     */
    private const val RE_PROP = """(?<=\.)[A-Za-z_${'$'}][\w${'$'}]*"""
    private const val RE_DECORATOR = """@[A-Za-z_][\w.]*"""
    /**
     * The alternatives cover ${HOME}, special parameters such as $@ and $?, the opening "$(" of a
     * command substitution, and plain $PATH.
     */
    private const val RE_SHELL_VAR =
        """\$\{[^}\n]*\}|\$[\w@#?*!$-]+|\$\(|\$[A-Za-z_]\w*"""
    /**
     * Only the tag opener such as "<div" or "</div" and the closers "/>" and ">" match. Attributes
     * and values between them are matched by the other html branches.
     */
    private const val RE_HTML_TAG = """</?[A-Za-z][\w:-]*|/?>"""
    private const val RE_HTML_ATTR = """[A-Za-z_:@#][\w:.-]*(?=\s*=)"""
    private const val RE_CSS_PROP = """[-a-zA-Z]+(?=\s*:)"""
    private const val RE_CSS_AT = """@[\w-]+"""
    private const val RE_CSS_PUNCT = """[{}:;,()]"""
    /**
     * The ^ anchor relies on the MULTILINE flag passed to the yaml lexer. The match includes
     * leading blanks and a list dash, which appendMatch strips.
     */
    private const val RE_YAML_KEY = """^[ \t]*-?[ \t]*[\w.${'$'}-]+(?=[ \t]*:)"""
    private const val RE_PUNCT = """[{}()\[\];,.]"""
    /**
     * A run of operator characters becomes a single OP span, so "===" yields one token, not three.
     */
    private const val RE_OP = """[+\-*/%=<>!&|^~?:]+"""

    /**
     * kinds[i] is the TokenKind for capture group i + 1. This only holds because no branch pattern
     * contains its own capturing group; every inner group uses (?:...) or a lookaround.
     */
    private class Lexer(
        val pattern: Pattern,
        val kinds: List<TokenKind>, // 按分支顺序与捕获组一一对应
        /** yaml key：^ 锚定的匹配会带上行首空白/列表短横——PROPERTY 分支内剥掉这段缩进。 */
        val trimKeyIndent: Boolean = false,
    )

    /** 关键字表空格分隔 → 按长度降序 alternation（长词优先防前缀吃掉长词）。 */
    private fun alt(words: String): String =
        words.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }
            .sortedByDescending { it.length }.joinToString("|")

    /**
     * Because the vararg follows a defaulted parameter, every call passes trimKeyIndent
     * positionally before the branch pairs.
     */
    private fun lexer(
        flags: Int,
        trimKeyIndent: Boolean = false,
        vararg branches: Pair<String, TokenKind>,
    ): Lexer? = try {
        // Each branch is wrapped in exactly one capturing group and the branches are joined with
        // "|". Branch order therefore sets priority: at the same start position, the earlier
        // branch wins.
        val joined = branches.joinToString("|") { "(${it.first})" }
        Lexer(Pattern.compile(joined, flags), branches.map { it.second }, trimKeyIndent)
    } catch (_: PatternSyntaxException) {
        // 编译失败的 lang 降级到 plain（[spans] 拿不到 lexer 自然出 PLAIN），
        // 不连带其余语言；失败集合由 lexers 初始化收进 failedLexerKeys。
        null
    }

    /** lexers 的 lazy 初始化中收集编译失败的 lang，顺序同登记序。 */
    private val failedLexerKeys = mutableSetOf<String>()

    /** 编译失败的 lexer key 集合（空=全部正常）。 */
    internal fun failedLexers(): Set<String> = failedLexerKeys.toSet()

    /** 合并 lexer 表（首次访问时 lazy 一次性编译全部）。单遍扫描、分支顺序即优先级。
     *  只含编译成功的 lang；失败的 lang 收进 [failedLexerKeys]。 */
    private val lexers: Map<String, Lexer> by lazy {
        // mapOf keeps insertion order, and mutableSetOf keeps insertion order too. That is why
        // failedLexerKeys lists failures in registration order.
        val compiled: Map<String, Lexer?> = mapOf(
            // ---------- C 族（有 // /* */ + "' ` ） ----------
            "cLike" to lexer(
                Pattern.MULTILINE,
                false,
                RE_COMMENT to TokenKind.COMMENT,
                RE_STRING to TokenKind.STRING,
                RE_NUMBER to TokenKind.NUMBER,
                """\b(?:${alt(KW_CLIKE)})\b""" to TokenKind.KEYWORD,
                """\b(?:${alt(TYPES_CLIKE)})\b""" to TokenKind.TYPE,
                RE_FUNC to TokenKind.FUNC,
                RE_PROP to TokenKind.PROPERTY,
                RE_OP to TokenKind.OP,
            ),
            // ---------- Python（# 注释 / 三引号 / 装饰器）----------
            "python" to lexer(
                Pattern.MULTILINE,
                false,
                RE_PY_COMMENT to TokenKind.COMMENT,
                RE_PY_STRING to TokenKind.STRING,
                RE_DECORATOR to TokenKind.DECORATOR,
                RE_NUMBER to TokenKind.NUMBER,
                """\b(?:${alt(KW_PY)})\b""" to TokenKind.KEYWORD,
                """\b(?:${alt(TYPES_PY)})\b""" to TokenKind.TYPE,
                RE_FUNC to TokenKind.FUNC,
                RE_PROP to TokenKind.PROPERTY,
                RE_OP to TokenKind.OP,
            ),
            // ---------- Shell/终端（# 注释 / $VAR / 控制流）----------
            "shell" to lexer(
                Pattern.MULTILINE,
                false,
                RE_SH_COMMENT to TokenKind.COMMENT,
                """(?:"(?:[^"\\]|\\.)*"|'[^']*')""" to TokenKind.STRING,
                RE_SHELL_VAR to TokenKind.VARIABLE,
                """\b(?:${alt(KW_SHELL)})\b""" to TokenKind.KEYWORD,
                """\b\d+\b""" to TokenKind.NUMBER,
                """[|&;<>()$]+|--""" to TokenKind.OP,
            ),
            // ---------- HTML/XML（标签/属性/注释）----------
            "html" to lexer(
                Pattern.MULTILINE or Pattern.CASE_INSENSITIVE,
                false,
                """<!--[\s\S]*?-->|<![\w]+[^>]*>""" to TokenKind.COMMENT,
                """(?:"[^"\n]*"|'[^'\n]*')""" to TokenKind.STRING,
                RE_HTML_TAG to TokenKind.TAG,
                RE_HTML_ATTR to TokenKind.ATTR,
                """/?>=?""" to TokenKind.PUNCT,
            ),
            // ---------- CSS/SCSS/Less ----------
            "css" to lexer(
                Pattern.MULTILINE,
                false,
                """/\*[\s\S]*?\*/""" to TokenKind.COMMENT,
                """(?:"[^"\n]*"|'[^'\n]*')""" to TokenKind.STRING,
                RE_CSS_AT to TokenKind.KEYWORD,
                RE_CSS_PROP to TokenKind.PROPERTY,
                RE_CSS_NUMBER to TokenKind.NUMBER,
                """[\w-]+(?=\()""" to TokenKind.FUNC,
                RE_CSS_PUNCT to TokenKind.PUNCT,
            ),
            // ---------- SQL（-- / /* */ 注释，关键字大小写无关）----------
            "sql" to lexer(
                Pattern.MULTILINE or Pattern.CASE_INSENSITIVE,
                false,
                """--[^\n]*|/\*[\s\S]*?\*/""" to TokenKind.COMMENT,
                """(?:'(?:[^'\\]|\\.)*'|"[^"\n]*")""" to TokenKind.STRING,
                """\b\d+(?:\.\d+)?\b""" to TokenKind.NUMBER,
                """\b(?:${alt(KW_SQL)})\b""" to TokenKind.KEYWORD,
                """\b[A-Za-z_]\w*(?=\s*\()""" to TokenKind.FUNC,
                """[*=<>!+\-/,%]+""" to TokenKind.OP,
            ),
            // ---------- YAML/TOML/INI ----------
            "yaml" to lexer(
                Pattern.MULTILINE,
                true,
                RE_PY_COMMENT to TokenKind.COMMENT,
                RE_YAML_STRING to TokenKind.STRING,
                RE_YAML_KEY to TokenKind.PROPERTY,
                """\b\d+(?:\.\d+)?\b""" to TokenKind.NUMBER,
                """\b(?:true|false|null|yes|no|on|off)\b""" to TokenKind.KEYWORD,
                """[\-:|>]+""" to TokenKind.PUNCT,
            ),
            // ---------- Go ----------
            "go" to lexer(
                Pattern.MULTILINE,
                false,
                RE_COMMENT to TokenKind.COMMENT,
                RE_STRING to TokenKind.STRING,
                RE_NUMBER to TokenKind.NUMBER,
                """\b(?:${alt(KW_GO)})\b""" to TokenKind.KEYWORD,
                """\b(?:${alt(TYPES_GO)})\b""" to TokenKind.TYPE,
                RE_FUNC to TokenKind.FUNC,
                RE_PROP to TokenKind.PROPERTY,
                RE_OP to TokenKind.OP,
            ),
        )
        // 编译失败的 lang 收进失败集合，表里只留编译成功的 lexer。
        for ((key, lexer) in compiled) if (lexer == null) failedLexerKeys.add(key)
        // filterValues has already dropped the null entries, so !! only sees compiled lexers.
        compiled.filterValues { it != null }.mapValues { it.value!! }
    }

    /** 语言名（小写、去首尾空白）→ lexer key；未登记=null=plain。 */
    private val langMap: Map<String, String?> by lazy {
        // Each listOf(...).forEach writes into the same HashMap. A name repeated in a later list
        // would overwrite its earlier key.
        val m = HashMap<String, String?>()
        listOf(
            "js", "jsx", "javascript", "mjs", "cjs",
            "ts", "tsx", "typescript",
            "java", "c", "h", "cpp", "cc", "cxx", "hpp", "cs", "csharp",
            "php", "swift", "kotlin", "kt", "scala", "dart", "rs", "rust",
            "json", "jsonc", "json5", "markdown", "md", "diff", "c++", "c#",
        ).forEach { m[it] = "cLike" }
        listOf("vue", "jsx2").forEach { m[it] = "html" } // 单文件组件标签区（近似可接受）
        listOf("html", "htm", "xml", "svg").forEach { m[it] = "html" }
        listOf("py", "python", "pyw", "pyi").forEach { m[it] = "python" }
        listOf(
            "sh", "bash", "zsh", "shell", "console", "powershell", "ps1", "bat", "cmd",
            "dockerfile", "http", "nginx", "makefile", "make",
        ).forEach { m[it] = "shell" }
        listOf("css", "scss", "sass", "less").forEach { m[it] = "css" }
        listOf("sql", "mysql", "pgsql", "sqlite").forEach { m[it] = "sql" }
        listOf("yml", "yaml", "toml", "ini", "properties").forEach { m[it] = "yaml" }
        listOf("go", "golang").forEach { m[it] = "go" }
        // Mapping these names to null has the same effect in canonical as an unregistered name:
        // both give plain output.
        listOf("text", "txt", "plain", "").forEach { m[it] = null } // 显式 plain
        m
    }

    /** 该语言是否登记了 lexer key（未登记/显式 plain = false）。 */
    fun isSupported(lang: String?): Boolean = canonical(lang) != null

    /** 规范化的 lexer key；未登记/显式 plain/null = null。 */
    fun canonical(lang: String?): String? =
        langMap[lang?.lowercase()?.trim() ?: ""]

    /**
     * 切 token 流。覆盖全文（plain 兜底 + span 无缝首尾相连）。空代码 → 空列表；
     * 未登记 lang / 编译失败 lang / 超长 → 单段 plain；超帽 → 停止扫描，余下文本按 plain 输出。
     */
    fun spans(code: String, lang: String?): List<TokenSpan> {
        // Empty input yields an empty list, not a single empty PLAIN span.
        if (code.isEmpty()) return emptyList()
        // Trimming happens after lowercasing. For example, " Python " becomes "python". A null
        // lang becomes "", which maps to null.
        val key = canonical(lang)
        // isSupported can be true for a key whose pattern failed to compile. Here such a key still
        // finds no lexer and falls back to plain.
        val lexer = if (key == null) null else lexers[key]
        // lexer==null 两型：key!=null=编译失败降级（failedLexerKeys 已收）；
        // key==null=lang 没登记。
        if (lexer == null) return listOf(TokenSpan(TokenKind.PLAIN, code))
        // A 100_001-character input is returned whole as one PLAIN span, with no partial
        // highlighting.
        if (code.length > MAX_HIGHLIGHT_LENGTH) return listOf(TokenSpan(TokenKind.PLAIN, code))

        val out = ArrayList<TokenSpan>()
        val matcher = lexer.pattern.matcher(code)
        var tokens = 0
        var cursor = 0
        // Worked example for cLike "x = 1": "x" matches no branch, "=" is OP at 2..3, and "1" is
        // NUMBER at 4..5. The result is PLAIN "x ", OP "=", PLAIN " ", NUMBER "1".
        while (matcher.find()) {
            // Empty matches are skipped, so no empty span is emitted and cursor does not move.
            if (matcher.start() == matcher.end()) continue // 零宽防御
            // The 100_001st match stops the loop before any of its text is emitted. cursor stays
            // at the end of the 100_000th match, and the tail step emits everything after it as
            // PLAIN.
            if (++tokens > MAX_TOKENS) break // 超帽：余下文本由下方按 plain 补齐
            // This emits the unmatched text between the previous match and this one, which keeps
            // the spans contiguous.
            if (matcher.start() > cursor) {
                out.add(TokenSpan(TokenKind.PLAIN, code.substring(cursor, matcher.start())))
            }
            appendMatch(out, lexer, matcher)
            cursor = matcher.end()
        }
        // This covers trailing text after the last match, or the remainder after the token cap.
        if (cursor < code.length) out.add(TokenSpan(TokenKind.PLAIN, code.substring(cursor)))
        return out
    }

    /** 按命中的捕获组出段；yaml key 剥缩进（^ 锚行首空白不属于 key，染进色=错觉）。 */
    private fun appendMatch(out: MutableList<TokenSpan>, lexer: Lexer, matcher: Matcher) {
        // In an alternation only the branch that matched has a non-null outer group, so the first
        // non-null group found here identifies the branch.
        for (i in lexer.kinds.indices) {
            if (matcher.group(i + 1) != null) {
                val text = matcher.group()
                if (lexer.trimKeyIndent && lexer.kinds[i] == TokenKind.PROPERTY) {
                    // For the yaml line "  - name: x", the match is "  - name". The strip takes "
                    // - ", giving PLAIN "  - " and then PROPERTY "name".
                    val indent = text.takeWhile { it == ' ' || it == '\t' || it == '-' }
                    if (indent.isNotEmpty()) {
                        out.add(TokenSpan(TokenKind.PLAIN, indent))
                        out.add(TokenSpan(TokenKind.PROPERTY, text.substring(indent.length)))
                        return
                    }
                }
                // The whole match text is used, not the group text. For these patterns the two are
                // the same string, since each branch is the entire group.
                out.add(TokenSpan(lexer.kinds[i], text))
                return
            }
        }
        // This is reached only if no group is non-null. It still keeps the matched text in the
        // output, so the spans continue to cover the whole input.
        out.add(TokenSpan(TokenKind.PLAIN, matcher.group())) // 全 null 不可能，防御
    }
}
