package app.task

/**
 * The name some use cases are written against; it is the same task.
 */
typealias ValueUseCase<I, O> = ValueTask<I, O>
