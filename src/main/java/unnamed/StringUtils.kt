package unnamed

object StringUtils {
    fun isBlank(text: CharSequence?) = text.isNullOrBlank()
}
