package errors

/** Thrown where a `when` meets a value none of its branches can take. */
class UnexpectedBranchException(code: Int) : RuntimeException("Unexpected branch: $code")
